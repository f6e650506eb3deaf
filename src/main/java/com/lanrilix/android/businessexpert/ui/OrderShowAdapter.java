/*
 * An adapter that lists order summaries, with an optional checkbox on each row for choosing items
 * to delete. setShowCheckBox switches the checkbox column on and off. When it is shown, each box
 * mirrors the item's checkbox field, and changes go to OnDeleteCallBack with the row position. The
 * adapter never writes box state back into the items. Each row also shows a total computed from
 * price and count, and a discount column that depends on discountType.
 */
package com.lanrilix.android.businessexpert.ui;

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
import com.lanrilix.android.businessexpert.entity.OrderSumItem;
import com.lanrilix.android.businessexpert.util.LogX;
import com.lanrilix.android.businessexpert.util.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class OrderShowAdapter extends BaseAdapter {
	/**
	 * Read on every bind, so a change shows only when rows are bound again.
	 */
	public boolean isShow = false;
	private DateFormat format = new SimpleDateFormat("MM/dd HH:mm");
	private DateFormat format2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	private LayoutInflater mInflater;
	private List<OrderSumItem> items;
	private ViewHolder holder;
	private Context mContext;
	/**
	 * Receives checkbox changes; may be null, in which case changes are ignored.
	 */
	private OnDeleteCallBack calBack;

	public interface OnDeleteCallBack {
		public void onDeleteCallBack(int position, boolean isChecked);
	}

	public OrderShowAdapter(Context mContext, List<OrderSumItem> myLists) {
		this.mContext = mContext;
		this.items = myLists;
		mInflater = LayoutInflater.from(mContext);
	}

	public void setDeletCallBack(OnDeleteCallBack callBack) {
		calBack = callBack;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void setShowCheckBox(boolean isShow) {
		this.isShow = isShow;
	}

	public List<OrderSumItem> getAllData() {
		return items;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		OrderSumItem myorder = items.get(position);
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
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_del);
			holder.linearLayout1 = (LinearLayout) convertView
					.findViewById(R.id.linearLayout1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LogX.e("wwwwww", "wwwwwww=" + position);
		// A new listener is attached before setChecked below, so it carries this row's position,
		// not the position the recycled view had. setChecked calls it whenever it changes the
		// state, including when a stored check is restored or cleared because boxes are hidden.
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(calBack!= null){
					calBack.onDeleteCallBack(position,isChecked);
				}
			}
		});

		if (isShow) {
			holder.checkBoxContainer.setVisibility(View.VISIBLE);
			holder.checkBox.setChecked(myorder.checkbox);
		} else {
			holder.checkBoxContainer.setVisibility(View.GONE);
			holder.checkBox.setChecked(false);
		}

		holder.orderID.setText(myorder.orderId);
		holder.productName.setText(myorder.productName);
		// A productID of "0" forces the count shown to "0", whatever count holds; productID and
		// count must not be null.
		if (!myorder.productID.trim().equals("0")) {
			holder.count.setText(myorder.count.trim());
		} else {
			holder.count.setText("0");
		}
		// The price is rounded to two places through Util, then multiplied by count as strings.
		holder.virtual_total.setText(Util.multiplyBigDecimal(
				Util.round(myorder.price, 2), myorder.count));

		holder.saleRoom.setText(myorder.saleRoom.trim());

		// Blanked first so that rows with no discountType do not keep a recycled value.
		holder.salDate.setText(mContext.getString(R.string.empty));
		if (!TextUtils.isEmpty(myorder.discountType)) {
			// Type "1" shows the discount rounded to two places, multiplied by 10 and rounded to
			// one place; type "2" shows the zenpin2 string; any other type is blanked.
			if ("1".equals(myorder.discountType)) {
				holder.salDate
						.setText(Util.round(Util.multiplyBigDecimal(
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
		TextView orderID;
		TextView productName;
		TextView virtual_total;
		TextView saleRoom;
		TextView salDate;
		TextView count;

		CheckBox checkBox;
		LinearLayout checkBoxContainer;
		LinearLayout linearLayout1;
	}
}
