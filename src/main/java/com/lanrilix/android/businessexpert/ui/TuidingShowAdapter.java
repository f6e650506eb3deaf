/*
 * Lists returned-order items, showing product name, return count, return total, price and a
 * reformatted sale date, with an optional delete checkbox on every row. setShowCheckBox switches
 * the checkboxes on or off for the next redraw, and each checkbox change is passed to an
 * OnDeleteCallBack with the row position. When checkboxes are shown, a row's checked state comes
 * from that item's checkbox field, so the caller keeps selection in the data and reads it back
 * through getAllData.
 */
package com.lanrilix.android.businessexpert.ui;

import android.content.Context;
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

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class TuidingShowAdapter extends BaseAdapter {

	private List<OrderSumItem> items;
	private ViewHolder holder;
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Display format: month/day and hour:minute only.
	 */
	private DateFormat format = new SimpleDateFormat("MM/dd HH:mm");
	/**
	 * Format that saleDate strings must arrive in to be parsed, with year and seconds.
	 */
	private DateFormat format2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	/**
	 * Read on each getView, so callers must refresh the list after changing it for rows to update.
	 */
	public boolean isShow = false;

	private OnDeleteCallBack calBack;

	public TuidingShowAdapter(Context mContext, List<OrderSumItem> myLists) {

		this.mContext = mContext;
		this.items = myLists;
		mInflater = LayoutInflater.from(mContext);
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

	public List<OrderSumItem> getAllData() {
		return items;
	}

	/**
	 * Only stores the flag; it takes effect on the rows that getView binds next.
	 */
	public void setShowCheckBox(boolean isShow) {
		this.isShow = isShow;
	}

	public interface OnDeleteCallBack {

		/**
		 * Receives the row position and the new checked state.
		 */
		void onDeleteCallBack(int postion, boolean isChecked);
	}

	public void setDeletCallBack(OnDeleteCallBack callBack) {
		this.calBack = callBack;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final OrderSumItem myorder = items.get(position);
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.mytuiding_list, null);
			holder = new ViewHolder();
			holder.productName = (TextView) convertView.findViewById(R.id.product_name);
			holder.returnCount = (TextView) convertView.findViewById(R.id.return_count);
			holder.returnRoom = (TextView) convertView.findViewById(R.id.return_total);
			holder.salDate = (TextView) convertView.findViewById(R.id.sale_date);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.checkBoxContainer = (LinearLayout) convertView.findViewById(R.id.checkBoxContainer);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_del);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A new listener is attached on every bind so a recycled checkbox reports its current
		// position; since it is attached before setChecked below, a state change made while
		// binding is also passed to the callback.
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (calBack != null) {
					calBack.onDeleteCallBack(position, isChecked);
				}
			}
		});

		// When shown, the box mirrors the item's stored selection; when hidden, it is forced
		// unchecked.
		if (isShow) {
			holder.checkBoxContainer.setVisibility(View.VISIBLE);
			holder.checkBox.setChecked(myorder.checkbox);
		} else {
			holder.checkBoxContainer.setVisibility(View.GONE);
			holder.checkBox.setChecked(false);
		}

		holder.productName.setText(myorder.productName);
		holder.returnRoom.setText(myorder.returnSaleRoom);
		holder.price.setText(myorder.returnPrice);
		holder.returnCount.setText(myorder.returnCount);
		try {
			// saleDate is parsed with format2 and reprinted with format; a ParseException only
			// prints its stack trace and leaves the date view's text unchanged.
			holder.salDate.setText(format.format(format2.parse(myorder.saleDate)));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return convertView;
	}

	public class ViewHolder {

		TextView productName;
		TextView returnCount;
		TextView returnRoom;
		TextView salDate;
		TextView price;
		CheckBox checkBox;
		LinearLayout checkBoxContainer;
	}

}
