/*
 * Narrows a PoiInfo list by name for an Android Filter. performFiltering runs on a worker thread
 * over the complete list from the constructor or setDataInfos, and publishResults passes the
 * matches to notifyDataFiltered on the UI thread.
 */
package com.lanrilix.android.businessexpert.sort;

import android.text.TextUtils;
import android.widget.Filter;

import com.lanrilix.android.businessexpert.entity.PoiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户选择筛选关键字类
 * 
 *
 */
public class SerchCustomFilter extends Filter {
	public interface OnFilterListener{
		void reloadAllData(Object filterArray);
		void notifyDataFiltered(Object filterArray);
	}
	
	private OnFilterListener listener;
	private List<PoiInfo> dataInfos;

	
	public SerchCustomFilter(OnFilterListener listener, List<PoiInfo> data) {
		this.listener = listener;
		dataInfos = data;
	}
	

	/**
	 * 传入筛选内容
	 * @param dataInfos筛选内容,需重新加载为所有的需要筛选的数据，而不是筛选出来的数据
	 */
	public void setDataInfos(List<PoiInfo> dataInfos) {
		this.dataInfos = dataInfos;
	}

	@Override
	protected FilterResults performFiltering(CharSequence prefix) {
		FilterResults results = null;
		// No data means null results, which publishResults ignores.
		if(dataInfos == null || dataInfos.size() == 0){
			return results;
		}
		results = new FilterResults();
		if(prefix == null || prefix.length() == 0){
			// An empty prefix publishes the source list itself, and the cast needs that list to be
			// an ArrayList.
			results.values = (ArrayList<PoiInfo>) dataInfos;
			results.count = ((ArrayList<PoiInfo>) dataInfos).size();//有的数据
			return results;
		}
		String prefixString = prefix.toString().toLowerCase();
		ArrayList<PoiInfo> unfilteredValues = (ArrayList<PoiInfo>) dataInfos;
		int count = unfilteredValues.size();
		ArrayList<PoiInfo> newValues = new ArrayList<PoiInfo>(count);
		PoiInfo poiInfo;
		for (int i = 0; i < count; i++) {
			poiInfo = unfilteredValues.get(i);
			// Case is ignored on both sides and items with a null or empty name are dropped;
			// prefix "Li" keeps "Old LI Store".
			if (poiInfo != null && !TextUtils.isEmpty(poiInfo.name)
					&& poiInfo.name.toLowerCase().contains(prefixString)) {//名称
				newValues.add(poiInfo);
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
