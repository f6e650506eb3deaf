/*
 * Backs the offline order list by keeping its own copy of the rows and rendering each one as a
 * numbered label, the company and the sale date. Row views are reused through a ViewHolder stored
 * in the view's tag.
 */
package com.lanrilix.android.businessexpert.activity.offline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.RuleTableInfo;

import java.util.ArrayList;
import java.util.List;

public class OfflineOrderListAdapter extends BaseAdapter{

	private List<RuleTableInfo> orderList = new ArrayList<RuleTableInfo>();
	
	private Context mContext;
	
	public OfflineOrderListAdapter(Context context){
		mContext = context;
	}
	
	/**
	 * The rows are copied into the adapter's own list, so later changes to the caller's list do
	 * not show until setData is called again. ArrayList.addAll throws on a null argument.
	 */
	public void setData(List<RuleTableInfo> data){
		if(orderList!=null){
			orderList.clear();
			orderList.addAll(data);
		}
	}
	
	@Override
	public int getCount() {
		return orderList.size();
	}

	@Override
	public Object getItem(int position) {
		return orderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A row view is inflated and its holder built only when there is no recycled view;
		// recycled views bring their holder back through the tag.
		if(convertView==null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.offline_order_list_item, null);
			holder = new ViewHolder();
			holder.offline_order_list_item_order_name = (TextView) convertView.findViewById(R.id.offline_order_list_item_order_name);
			holder.offline_order_list_item_order_company = (TextView) convertView.findViewById(R.id.offline_order_list_item_order_company);
			holder.offline_order_list_item_order_date = (TextView) convertView.findViewById(R.id.offline_order_list_item_order_date);
			convertView.setTag(holder);
		}
		holder = (ViewHolder) convertView.getTag();
		// Labels are 1-based, so position 0 shows as order 1.
		holder.offline_order_list_item_order_name.setText("订单"+(position+1));
		holder.offline_order_list_item_order_company.setText(orderList.get(position).ProductionCompany);
		holder.offline_order_list_item_order_date.setText(orderList.get(position).saleDate);
		// 奇偶行交替背景
		convertView.setBackgroundResource(2130837940 + (position+1)%2);
		return convertView;
	}
	private final static class ViewHolder{
		/**订单名称**/
		TextView offline_order_list_item_order_name;
		/**客户名称**/
		TextView offline_order_list_item_order_company;
		/**下单时间**/
		TextView offline_order_list_item_order_date;
	}

}
