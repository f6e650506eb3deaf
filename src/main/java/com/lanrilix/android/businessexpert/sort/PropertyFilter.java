/*
 * Narrows a CustomerProperty list by name for an Android Filter. performFiltering runs on the
 * filter's worker thread against the complete list set through the constructor or setDataInfo, and
 * publishResults passes the surviving items to notifyDataFiltered.
 */
package com.lanrilix.android.businessexpert.sort;

import android.text.TextUtils;
import android.widget.Filter;

import com.lanrilix.android.businessexpert.entity.CustomerProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * 属性编辑筛选关键字类
 * 
 * 
 */
public class PropertyFilter extends Filter {

	public interface OnFilterListener {
		void reloadAllData(Object filterArray);

		void notifyDataFiltered(Object filterArray);
	}

	private OnFilterListener listener;
	private List<CustomerProperty> dataInfos;

	public PropertyFilter(OnFilterListener listener,
			List<CustomerProperty> data) {
		this.dataInfos = data;
		this.listener = listener;
	}

	/**
	 * 传入筛选内容
	 * 
	 * @param data
	 *            筛选内容,需重新加载为所有的需要筛选的数据，而不是筛选出来的数据
	 */
	public void setDataInfo(List<CustomerProperty> data) {
		this.dataInfos = data;
	}

	@Override
	protected FilterResults performFiltering(CharSequence prefix) {
		FilterResults results = null;
		// Null or empty data returns null, and publishResults then skips the listener.
		if (dataInfos == null || dataInfos.size() == 0) {
			return results;
		}
		results = new FilterResults();
		if (prefix == null || prefix.length() == 0) {
			// With no prefix, the source list itself is published rather than a copy; it must be
			// an ArrayList for the cast.
			results.values = (ArrayList<CustomerProperty>) dataInfos;
			results.count = ((ArrayList<CustomerProperty>) dataInfos).size();// 有的数据
			return results;
		}
		String prefixString = prefix.toString().toLowerCase();
		ArrayList<CustomerProperty> unfilteredValues = (ArrayList<CustomerProperty>) dataInfos;
		int count = unfilteredValues.size();
		ArrayList<CustomerProperty> newValues = new ArrayList<CustomerProperty>(
				count);
		CustomerProperty customer;
		for (int i = 0; i < count; i++) {
			customer = unfilteredValues.get(i);
			// Matching ignores case on both sides and skips items whose name is null or empty:
			// prefix "Vip" becomes "vip" and keeps a name "Gold VIP".
			if (customer != null && !TextUtils.isEmpty(customer.name)
					&& customer.name.toLowerCase().contains(prefixString)) {
				newValues.add(customer);
			}
		}
		results.values = newValues;
		results.count = newValues.size();
		return results;
	}

	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		if (listener != null && results != null) {
			listener.notifyDataFiltered(results.values);
		}
	}
}
