/*
 * Binds a list of RuleTableInfo order lines to ListView rows, inflating myordershow_list once per
 * row and reusing it through a ViewHolder kept in the row's tag. Callers turn the delete
 * checkboxes on with setShowCheckBox and register an OnDeleteCallBack. Each row's checkbox reports
 * its position and new state to that callback. Rows show name, count, price times count, line
 * amount and a discount label, with a different background when isCredit is "1".
 */
package com.lanrilix.android.businessexpert.activity.offline;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.RuleTableInfo;
import com.lanrilix.android.businessexpert.util.LogX;
import com.lanrilix.android.businessexpert.util.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class OfflineOrderShowAdapter extends BaseAdapter {
	/**
	 * getCount treats a null list as empty, while getView indexes the list directly.
	 */
	private List<RuleTableInfo> items;
	private LayoutInflater mInflater;
	private Context mContext;
	private OnDeleteCallBack calBack;
	/**
	 * This flag is read on every getView, so rows only change after the list is redrawn, for
	 * example through notifyDataSetChanged.
	 */
	public boolean isShow = false;
	/**
	 * This field is reassigned on each getView call to the holder of the row being bound, so it
	 * carries nothing from one row to the next.
	 */
	private ViewHolder holder;

	private DateFormat format = new SimpleDateFormat("MM/dd HH:mm");
	private DateFormat format2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

	public interface OnDeleteCallBack {
		void onDeleteCallBack(int position, boolean isChecked);
	}

	public OfflineOrderShowAdapter(Context c, List<RuleTableInfo> myLists) {
		mContext = c;
		items = myLists;
		mInflater = LayoutInflater.from(mContext);
	}

	public void setDeletCallBack(OnDeleteCallBack calBack) {
		this.calBack = calBack;
	}

	public int getCount() {
		return items == null ? 0 : items.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public void setShowCheckBox(boolean isShow) {
		this.isShow = isShow;
	}

	public List<RuleTableInfo> getAllData() {
		return items;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		RuleTableInfo myorder = items.get(position);
		// A new row has its views looked up once and stored as the tag. A recycled row gets them
		// back from the tag, so only the values set below change.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.myordershow_list, null);
			holder = new ViewHolder();
			holder.orderID = (TextView) convertView.findViewById(R.id.orderID);
			holder.productName = (TextView) convertView
					.findViewById(R.id.shopame);
			holder.virtual_total = (TextView) convertView
					.findViewById(R.id.virtual_total);
			holder.saleRoom = (TextView) convertView
					.findViewById(R.id.sale_total);
			holder.salDate = (TextView) convertView
					.findViewById(R.id.sale_date);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			holder.checkBoxContainer = (LinearLayout) convertView
					.findViewById(R.id.checkBoxContainer);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.check_del);
			holder.linearLayout1 = (LinearLayout) convertView
					.findViewById(R.id.linearLayout1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		LogX.e("wwwwww", "wwwwwww=" + position);
		// set the visibility of checkbox, if the visibility is gone,
		// set isChecked value of checkbox to false.
		holder.checkBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (calBack != null) {
							calBack.onDeleteCallBack(position, isChecked);
						}
					}
				});
		// The listener is replaced above before setChecked runs. A recycled row therefore never
		// reports to its old position, and a state change made while binding is also passed to the
		// callback for this position.
		if (isShow) {
			holder.checkBoxContainer.setVisibility(View.VISIBLE);
			holder.checkBox.setChecked(myorder.checkbox);
		} else {
			holder.checkBoxContainer.setVisibility(View.GONE);
			holder.checkBox.setChecked(false);
		}
		// isCredit is trimmed and must be non-null. "1" selects the phone_col background and any
		// other value selects kongbai.
		if (myorder.isCredit.trim().equals("1")) {
			holder.linearLayout1.setBackgroundResource(R.drawable.phone_col);
		} else {
			holder.linearLayout1.setBackgroundResource(R.drawable.kongbai);
		}

		holder.productName.setText(myorder.name);
		// A ProductID of "0" shows a count of 0, whatever saleCount holds.
		if (!myorder.ProductID.trim().equals("0")) {
			holder.count.setText(myorder.saleCount.trim());
		} else {
			holder.count.setText("0");
		}

		holder.virtual_total.setText(Util.multiplyBigDecimal(
				Util.round(myorder.price, 2), myorder.saleCount));
		holder.saleRoom.setText(myorder.saleRoom.trim());
		// The salDate view shows the discount label, not a date. It is reset first so that a
		// recycled row with an empty discountType keeps no old label.
		holder.salDate.setText(mContext.getString(R.string.empty));
		if (!TextUtils.isEmpty(myorder.discountType)) {
			// Type "1" shows the stored fraction times ten to one decimal, so 0.85 shows as 8.5.
			// Type "2" shows the zenpin2 text.
			if ("1".equals(myorder.discountType)) {
				holder.salDate.setText(Util.round(Util.multiplyBigDecimal(
						Util.round(myorder.discount, 2), "10"), 1));
			} else if ("2".equals(myorder.discountType)) {
				holder.salDate.setText(mContext.getString(R.string.zenpin2));
			} else {
				holder.salDate.setText(mContext.getString(R.string.empty));
			}
		}
		return convertView;
	}

	public class ViewHolder {
		LinearLayout checkBoxContainer;
		CheckBox checkBox;
		TextView productName;
		TextView saleRoom;
		TextView salDate;
		TextView orderID;
		TextView count;
		TextView virtual_total;
		LinearLayout linearLayout1;
	}
}
