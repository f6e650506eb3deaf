/*
 * Narrows a SerchMsgInfo list by name for an Android Filter. performFiltering scans, on a worker
 * thread, the complete list given to the constructor or setDataInfos, and publishResults hands the
 * kept items to notifyDataFiltered on the UI thread.
 */
package com.lanrilix.android.businessexpert.sort;

import android.text.TextUtils;
import android.widget.Filter;

import com.lanrilix.android.businessexpert.entity.SerchMsgInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息搜索筛选关键字类
 * 
 *
 */
public class SerchFilter extends Filter {

	public interface OnFilterListener{
		void reloadAllData(Object filterArray);
		void notifyDataFiltered(Object filterArray);
	}
	
	private OnFilterListener listener;
	private List<SerchMsgInfo> dataInfos;

	
	public SerchFilter(OnFilterListener listener, List<SerchMsgInfo> data) {
		this.listener = listener;
		dataInfos = data;
	}
	

	/**
	 * 传入筛选内容
	 * @param dataInfos筛选内容,需重新加载为所有的需要筛选的数据，而不是筛选出来的数据
	 */
	public void setDataInfos(List<SerchMsgInfo> dataInfos) {
		this.dataInfos = dataInfos;
	}

	@Override
	protected FilterResults performFiltering(CharSequence prefix) {
		FilterResults results = null;
		// A null or empty list returns null results, and publishResults then leaves the listener
		// uncalled.
		if(dataInfos == null || dataInfos.size() == 0){
			return results;
		}
		results = new FilterResults();
		if(prefix == null || prefix.length() == 0){
			// Without a prefix, the same list object is published unfiltered, so it must be an
			// ArrayList.
			results.values = (ArrayList<SerchMsgInfo>) dataInfos;
			results.count = ((ArrayList<SerchMsgInfo>) dataInfos).size();//有的数据
			return results;
		}
		String prefixString = prefix.toString().toLowerCase();
		ArrayList<SerchMsgInfo> unfilteredValues = (ArrayList<SerchMsgInfo>) dataInfos;
		int count = unfilteredValues.size();
		ArrayList<SerchMsgInfo> newValues = new ArrayList<SerchMsgInfo>(count);
		SerchMsgInfo item;
		for (int i = 0; i < count; i++) {
			item = unfilteredValues.get(i);
			// Both sides are lowercased, so prefix "ab" keeps an item named "Abby"; null or empty
			// names never match.
			if (item != null && !TextUtils.isEmpty(item.name)
					&& item.name.toLowerCase().contains(prefixString)) {
				newValues.add(item);
			}
		}
		results.values = newValues;
		results.count = newValues.size();
		return results;
	}

	@Override
	protected void publishResults(CharSequence constraint,
			FilterResults results) {
		if(listener != null && results != null){
			listener.notifyDataFiltered(results.values);
		}
	}

}
