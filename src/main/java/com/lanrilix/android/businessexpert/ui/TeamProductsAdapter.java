/*
 * Binds a list of TeamUserInfo to rows that show userName, quantity and sumMoney, reusing rows
 * through a ViewHolder kept in each row's tag.
 */
package com.lanrilix.android.businessexpert.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.TeamUserInfo;

import java.util.List;

/**
 * 产品销量：每行一个产品（userName 为产品名）、销售数量和金额。
 */
public class TeamProductsAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<TeamUserInfo> items;

	public TeamProductsAdapter(Context context, List<TeamUserInfo> items) {
		this.mInflater = LayoutInflater.from(context);
		this.items = items;
	}

	public void setDataList(List<TeamUserInfo> items) {
		// Does not notify observers; callers call notifyDataSetChanged to refresh the list.
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list shows as empty.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		// Only reached for positions below getCount, so a null list is never indexed here.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TeamUserInfo info = items.get(position);
		ViewHolder holder;
		// A new row finds its three TextViews once and stores them in its tag. A recycled row
		// takes them back from the tag, which works because every row comes from the same layout.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.team_products_item, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.team_products_name);
			holder.quantity = (TextView) convertView.findViewById(R.id.team_products_quantity);
			holder.money = (TextView) convertView.findViewById(R.id.team_products_money);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(info.userName);
		holder.quantity.setText(info.quantity);
		holder.money.setText(info.sumMoney);
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		TextView quantity;
		TextView money;
	}
}
