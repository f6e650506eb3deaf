/*
 * An adapter that draws order lines from a list the caller owns: name, quantity, price, discount
 * and total, with a marked background when delayPay is "1". The isReturnBack flag, fixed at
 * construction, hides the price and discount blocks on every row. addData appends to the caller's
 * list and does not notify, so refreshing is left to the caller.
 */
package com.lanrilix.android.businessexpert.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.MyOrderList;

import java.util.List;

public class OrderListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<MyOrderList> myLists;
	private ViewHolder holder;
	/**
	 * When true, the price and discount containers are hidden on all rows.
	 */
	private boolean isReturnBack;
	private Context mContext;

	public OrderListAdapter(Context mContext, List<MyOrderList> myLists,
			boolean isReturnBack) {
		super();
		this.mContext = mContext;
		this.myLists = myLists;
		this.isReturnBack = isReturnBack;
		mInflater = LayoutInflater.from(mContext);
	}

	public void addData(List<MyOrderList> item) {
		if (null != myLists && null != item) {
			myLists.addAll(item);
		}
	}

	@Override
	public int getCount() {
		return myLists == null ? 0 : myLists.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null, so callers must read orders from their own list by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyOrderList myorder = myLists.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.myorder_list, null);
			holder = new ViewHolder();
			holder.price_container = (LinearLayout) convertView
					.findViewById(R.id.price_container);
			holder.discount_container = (LinearLayout) convertView
					.findViewById(R.id.discount_container);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.quantity = (TextView) convertView.findViewById(R.id.quantity);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.discount = (TextView) convertView.findViewById(R.id.discount);
			holder.discount_total = (TextView) convertView
					.findViewById(R.id.discount_total);
			holder.linearLayout = (LinearLayout) convertView
					.findViewById(R.id.linearLayout1);

			holder.presentContainer = (LinearLayout) convertView
					.findViewById(R.id.custom_status);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// equals is called on the field itself, so a null delayPay throws here.
		if (myorder.delayPay.equals("1")) {// 表示为挂单
			holder.linearLayout
					.setBackgroundResource(R.drawable.gps_col);
		} else {
			holder.linearLayout.setBackgroundResource(R.drawable.kongbai);
		}
		// isPresent "0" blanks the discount, "1" shows disCount and "2" shows the zenpin2 string;
		// any other value leaves the text from the recycled row.
		if("0".equals(myorder.isPresent)){
			holder.discount.setText(mContext.getString(R.string.empty));
		}else if("1".equals(myorder.isPresent)){
			holder.discount.setText(myorder.disCount);
		}else if("2".equals(myorder.isPresent)){
			holder.discount.setText(mContext.getString(R.string.zenpin2));
		}
		

		holder.name.setText(myorder.name);
		holder.quantity.setText(myorder.quantity);
		holder.price.setText(myorder.price);

		holder.discount_total.setText(myorder.total);
		// Visibility is set both ways on every bind because row views are recycled.
		if (isReturnBack) {
			holder.price_container.setVisibility(View.GONE);
			holder.discount_container.setVisibility(View.GONE);
		} else {
			holder.price_container.setVisibility(View.VISIBLE);
			holder.discount_container.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	public class ViewHolder {
		TextView name;
		TextView quantity;

		TextView price;

		TextView discount;

		TextView discount_total;

		LinearLayout price_container;
		LinearLayout discount_container;

		LinearLayout linearLayout;

		LinearLayout presentContainer;
	}
}
