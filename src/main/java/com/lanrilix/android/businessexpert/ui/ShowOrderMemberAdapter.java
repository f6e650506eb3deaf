/*
 * Lists order entries with a prefixed serial number, a date and an optional payment-type badge.
 * Row backgrounds alternate between two drawables by position.
 */
package com.lanrilix.android.businessexpert.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.OrderMemberItem;

import java.util.List;

public class ShowOrderMemberAdapter extends BaseAdapter {
	private ViewHolder holder;
	private List<OrderMemberItem> items;
	private LayoutInflater mInflater;
	private Context mContext;

	public ShowOrderMemberAdapter(Context context, List<OrderMemberItem> myList) {
		mContext = context;
		items = myList;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		OrderMemberItem temp = items.get(position);
		if (v == null) {
			v = mInflater.inflate(R.layout.ordermember_list, null);
			holder = new ViewHolder();
			holder.serId = (TextView) v.findViewById(R.id.serId);
			holder.orderMember = (TextView) v.findViewById(R.id.order_member);
			holder.delay_type = (TextView) v.findViewById(R.id.delay_type);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		// Prefixes the serial number with the R.string.dd label.
		holder.serId.setText(mContext.getString(R.string.dd) + temp.serId);
		holder.orderMember.setText(temp.date);
		// "0" gives the normal-pay badge, "1" the delay-pay badge and any other text hides it. A
		// null or empty delayType skips all three, so the badge keeps the state of the recycled
		// view.
		if (!TextUtils.isEmpty(temp.delayType)) {
			if ("0".equals(temp.delayType)) {
				holder.delay_type.setVisibility(View.VISIBLE);
				holder.delay_type.setText(R.string.normal_pay);
				holder.delay_type
						.setBackgroundColor(mContext.getResources().getColor(
								R.color.app_title_bg_color));
			} else if ("1".equals(temp.delayType)) {
				holder.delay_type.setVisibility(View.VISIBLE);
				holder.delay_type.setText(R.string.delay_pay);
				holder.delay_type.setBackgroundColor(mContext.getResources()
						.getColor(R.color.delay));
			} else {
				holder.delay_type.setVisibility(View.GONE);
			}
		}

		// alternates between two consecutive row background drawables
		v.setBackgroundResource(2130837940 + (position + 1) % 2);
		return v;
	}

	public class ViewHolder {
		TextView serId;
		TextView orderMember;
		TextView delay_type;
	}
}
