/*
 * A filterable adapter over PoiInfo entries that shows name, current total and return amount, plus
 * an icon chosen by signflag. It keeps two references, the full list and the shown list, which
 * start as the same object. A SerchOrderFilter built over the full list replaces only the shown
 * list, through notifyDataFiltered. setDataList points both references at the new list, but a
 * filter created earlier keeps the list it was given.
 */
package com.lanrilix.android.businessexpert.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.PoiInfo;
import com.lanrilix.android.businessexpert.sort.SerchOrderFilter;
import com.lanrilix.android.businessexpert.util.Util;

import java.util.ArrayList;
import java.util.List;

public class OrderSumListAdapter extends BaseAdapter implements Filterable,
		SerchOrderFilter.OnFilterListener {
	private LayoutInflater mInflater;
	private ViewHolder holder;
	/**
	 * Backs getCount, getItem and getView; it is the same object as myOrderSumItems until a filter
	 * result arrives.
	 */
	private List<PoiInfo> showData = new ArrayList<PoiInfo>();
	private SerchOrderFilter mFilter;
	private List<PoiInfo> myOrderSumItems;
	private boolean isShowBtn = true;

	public OrderSumListAdapter(Context context, List<PoiInfo> order,
			boolean isShowBtn) {
		this.mInflater = LayoutInflater.from(context);
		this.isShowBtn = isShowBtn;
		myOrderSumItems = order;
		showData = myOrderSumItems;
	}

	public float getTotal() {
		return 0;
	}

	public int getCount() {
		return (showData == null || showData.size() == 0) ? 0 : showData.size();
	}

	/**
	 * While both references point to one list the second clear changes nothing; after filtering it
	 * also empties the filtered result. If myOrderSumItems is null, nothing is cleared.
	 */
	public void clearAll() {
		if (myOrderSumItems != null) {
			myOrderSumItems.clear();
			if (showData != null) {
				showData.clear();
			}
		}
	}

	public Object getItem(int position) {
		return showData.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Both this getter and getAllShowData return the shown, possibly filtered list; getDataList
	 * returns the full one.
	 */
	public List<PoiInfo> getMyStoreCustomer() {
		return showData;
	}

	public List<PoiInfo> getAllShowData() {
		return showData;
	}

	public void setDataList(List<PoiInfo> myStoreCustomer) {
		if (null != myStoreCustomer) {
			myOrderSumItems = myStoreCustomer;
			showData = myOrderSumItems;
		}
	}

	public List<PoiInfo> getDataList() {
		return myOrderSumItems;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		PoiInfo orderSumItem = showData.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.order_list_item, null);
			holder = new ViewHolder();
			holder.tuihuo = (TextView) convertView.findViewById(R.id.tui_sum);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.sum = (TextView) convertView.findViewById(R.id.sum);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.name.setText(orderSumItem.name);

		// currtotal and currtuihuo are trimmed, so neither may be null.
		holder.sum.setText(Util.getStringFromBigString(orderSumItem.currtotal
				.trim()));
		holder.tuihuo.setText(Util
				.getStringFromBigString(orderSumItem.currtuihuo.trim()));

		// When isShowBtn is true, signflag 2, 1 or 0 picks a right-hand drawable; any other value,
		// or isShowBtn false, leaves whatever drawable the recycled row had.
		if (isShowBtn) {
			if (orderSumItem.signflag == 2) {
				holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.com_bg_transparent_bg, 0);
			} else if (orderSumItem.signflag == 1) {
				holder.name
						.setCompoundDrawablesWithIntrinsicBounds(
								0,
								0,
								R.drawable.customers_detail_lbs_icon_telephone,
								0);
			} else if (orderSumItem.signflag == 0) {
				holder.name
						.setCompoundDrawablesWithIntrinsicBounds(0, 0,
								R.drawable.customers_detail_lbs_icon_gps, 0);
			}
		}

		return convertView;
	}

	public class ViewHolder {
		TextView name;
		TextView sum;
		TextView tuihuo;
	}

	public void reloadAllData(Object obj) {

	}

	public void notifyDataFiltered(Object obj) {
		// obj must be a List<PoiInfo>; it becomes the shown list, and the view is refreshed.
		List<PoiInfo> custumers = (List<PoiInfo>) obj;
		showData = custumers;
		notifyDataSetChanged();
	}

	/**
	 * Created once, on first request, over whatever full list is held at that moment.
	 */
	public Filter getFilter() {
		if (null == mFilter) {
			mFilter = new SerchOrderFilter(this, myOrderSumItems);
		}
		return mFilter;
	}

}
