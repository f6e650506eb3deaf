/*
 * Lists order summary rows (order id, product name, count and sale date), each with an optional
 * checkbox for selecting it. isShow is set through setShowCheckBox and decides whether the
 * checkbox column is visible. Ticking or clearing a box writes straight into the checkbox field of
 * the matching OrderSumItem, so getAllData hands back the same list with the selection marked on
 * it. Rows are recycled through a ViewHolder kept in each view's tag.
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

public class PresentShowAdapter extends BaseAdapter {
	private List<OrderSumItem> items; // 单据表
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * format2 is the input pattern for saleDate and format the display pattern, so year/month/day
	 * hours:minutes:seconds is shown as month/day hours:minutes, with the year and seconds
	 * dropped.
	 */
	private DateFormat format = new SimpleDateFormat("MM/dd HH:mm");
	private DateFormat format2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	/**
	 * Read on each getView call; setShowCheckBox only stores it, so the caller must call
	 * notifyDataSetChanged before visible rows change.
	 */
	public boolean isShow = false;
	public class ViewHolder {
		TextView orderID;
		TextView productName;
		TextView salDate;
		TextView count;
		LinearLayout checkBoxContainer;
		CheckBox checkBox;
	}

	/**
	 * Scratch slot overwritten on every bind; each row's own holder lives in its tag.
	 */
	private ViewHolder holder;
	public PresentShowAdapter(Context context, List<OrderSumItem> myLists) {
		mContext = context;
		items = myLists;
		mInflater = LayoutInflater.from(mContext);

	}

	@Override
	public int getCount() {
		return (items == null) ? 0 : items.size();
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

	/**
	 * Returns the list held by the adapter, the same one the checkbox listeners write into.
	 */
	public List<OrderSumItem> getAllData() {
		return items;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final OrderSumItem myorder = items.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.my_presentlist, null);
			holder = new ViewHolder();
			holder.orderID = (TextView) convertView.findViewById(R.id.orderID);
			holder.productName = (TextView) convertView
					.findViewById(R.id.shopame);
			holder.salDate = (TextView) convertView
					.findViewById(R.id.sale_date);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			holder.checkBoxContainer = (LinearLayout) convertView
					.findViewById(R.id.checkBoxContainer);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.check_del);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (isShow) {
			holder.checkBoxContainer.setVisibility(View.VISIBLE);
		} else {
			holder.checkBoxContainer.setVisibility(View.GONE);
			// Unchecks the widget so a row that is hidden and later shown again starts unchecked.
			holder.checkBox.setChecked(false);
		}
		// 点击事件
		final int sposition = position;
		// The listener is replaced on each bind, and sposition holds this bind's index, so a
		// toggle writes to the item the row shows now.
		holder.checkBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							items.get(sposition).checkbox = true;
						} else {
							items.get(sposition).checkbox = false;
						}
					}
				});
		holder.orderID.setText(myorder.orderId);
		holder.productName.setText(myorder.productName);
		// The id is trimmed before comparing, so " 0 " counts as "0" and shows a count of 0; any
		// other id shows the trimmed count.
		if (!myorder.productID.trim().equals("0")) {// 订单赠品则为当前订单数量
			holder.count.setText(myorder.count.trim());
		} else {// 非订单赠品
			holder.count.setText("0");
		}

		// If saleDate doesn't match format2, the exception is only printed and salDate keeps
		// whatever text the recycled view last held.
		try {
			holder.salDate.setText(format.format(format2.parse(myorder
					.saleDate)));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return convertView;
	}

}
