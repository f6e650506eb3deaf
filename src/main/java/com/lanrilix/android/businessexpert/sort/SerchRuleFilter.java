/*
 * Narrows a list of RuleTableInfo entries to those whose chosen field contains the typed text,
 * ignoring case, and passes the result to a listener. The Android Filter base runs
 * performFiltering in the background and then publishResults, which forwards the values to
 * notifyDataFiltered. The source list and the field selector are set through setters and apply
 * from the next filter run.
 */
package com.lanrilix.android.businessexpert.sort;

import android.text.TextUtils;
import android.widget.Filter;

import com.lanrilix.android.businessexpert.entity.RuleTableInfo;

import java.util.ArrayList;
import java.util.List;

public class SerchRuleFilter extends Filter {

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
	private List<RuleTableInfo> dataInfos;
	private int indexType = 0;// 筛选字段：0 名称或字母，1 rule，2 条码

	public void setDataInfos(List<RuleTableInfo> dataInfos) {
		this.dataInfos = dataInfos;
	}

	/**
	 * Any type other than 0, 1 or 2 matches nothing, so a non-empty prefix then yields an empty
	 * list.
	 */
	public void setSelectType(int type) {

		this.indexType = type;
	}

	public SerchRuleFilter(OnFilterListener listener, List<RuleTableInfo> dataInfos) {
		this.listener = listener;
		this.dataInfos = dataInfos;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected FilterResults performFiltering(CharSequence prefix) {
		FilterResults results = null;
		// A null result makes publishResults skip the listener, so an empty or absent source list
		// leaves the shown data unchanged.
		if (dataInfos == null || dataInfos.size() == 0) {
			return results;
		}

		results = new FilterResults();
		// 如果前缀为空，那么不过滤
		if (prefix == null || prefix.length() == 0) {
			// An empty prefix returns the source list itself; the cast requires dataInfos to be an
			// ArrayList.
			results.values = (ArrayList<RuleTableInfo>) dataInfos;
			results.count = dataInfos.size();
		} else {
			String prefixString = prefix.toString().toLowerCase();

			List<RuleTableInfo> filteredItems = new ArrayList<RuleTableInfo>();
			ArrayList<RuleTableInfo> unfilteredItems = (ArrayList<RuleTableInfo>) dataInfos;

			int count = unfilteredItems.size();
			for (int i = 0; i < count; i++) {
				// 根据筛选类型匹配名称、rule或条码
				RuleTableInfo item = unfilteredItems.get(i);
				// Items with a null or empty name are skipped under every field selector,
				// including rule and barcode.
				if (item != null && !TextUtils.isEmpty(item.name)) {

					switch (indexType) {
					case 0:// 名字或按字母
						// Concatenating with "" turns the letter value into text; with prefix
						// "ap", an item named "Apple" matches because both sides are lowercased.
						if (item.name.toLowerCase().contains(prefixString) || (item.getLetter() + "").toLowerCase().contains(prefixString))
							filteredItems.add(item);
						break;
					case 1:
						if (item.rule.toLowerCase().contains(prefixString))
							filteredItems.add(item);
						break;
					case 2:// 条码
						if ((item.barCode + "").toLowerCase().contains(prefixString))
							filteredItems.add(item);
						break;

					}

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
