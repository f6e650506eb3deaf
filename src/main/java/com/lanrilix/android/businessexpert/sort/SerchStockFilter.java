/*
 * Filters a list of StockItem entries to those whose product name contains the typed text,
 * ignoring case, and hands the result to a listener. performFiltering builds the results in the
 * background and publishResults forwards their values, while setDataInfos swaps the source list
 * used by later filter runs.
 */
package com.lanrilix.android.businessexpert.sort;

import android.text.TextUtils;
import android.widget.Filter;

import com.lanrilix.android.businessexpert.entity.StockItem;

import java.util.ArrayList;
import java.util.List;

public class SerchStockFilter extends Filter {

	public interface OnFilterListener {
		/**
		 * 查询的数据
		 * */
		void notifyDataFiltered(Object object);

		/**
		 * 将最初的数据全部返回，如果需要筛选的数据可以在调用该方法之前将数据进行过滤
		 * */
		void reloadAllData(Object object);

	}

	private OnFilterListener listener;
	private List<StockItem> dataInfos;

	public void setDataInfos(List<StockItem> dataInfos) {
		this.dataInfos = dataInfos;
	}
	
	public SerchStockFilter(OnFilterListener listener, List<StockItem> dataInfos) {
		this.listener = listener;
		this.dataInfos = dataInfos;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected FilterResults performFiltering(CharSequence prefix) {
		FilterResults results = null;
		// A null result makes publishResults do nothing, so filtering an empty or absent list
		// never notifies the listener.
		if (dataInfos == null || dataInfos.size() == 0) {
			return results;
		}

		results = new FilterResults();
		// 如果前缀为空，那么不过滤
		if (prefix == null || prefix.length() == 0) {
			results.values = (ArrayList<StockItem>) dataInfos;
			results.count = dataInfos.size();
		} else {
			String prefixString = prefix.toString().toLowerCase();

			List<StockItem> filteredItems = new ArrayList<StockItem>();
			// The cast requires the source list to be an ArrayList, and entries with a null or
			// empty productName never match.
			ArrayList<StockItem> unfilteredItems = (ArrayList<StockItem>) dataInfos;

			int count = unfilteredItems.size();
			for (int i = 0; i < count; i++) {
				// 根据前缀匹配商品名称
				StockItem item = unfilteredItems.get(i);
				if (item != null && !TextUtils.isEmpty(item.productName)) {

					if (item.productName.toLowerCase().contains(prefixString))
						filteredItems.add(item);

				}
			}

			results.values = filteredItems;
			results.count = filteredItems.size();
		}

		return results;
	}

	@Override
	protected void publishResults(CharSequence prefix, FilterResults results) {
		// 通知数据发生改变
		if (listener != null && results != null) {
			listener.notifyDataFiltered(results.values);
		}
	}

}
