/*
 * Narrows a list of PoiInfo for an Android Filter by one field chosen with setSelectType: customer
 * name or letter, phone, address or contact. performFiltering scans the full list on the filter's
 * worker thread, and publishResults hands the matches to notifyDataFiltered on the UI thread. The
 * list given to the constructor or to setDataInfos must be the complete set, because each pass
 * starts from it.
 */
package com.lanrilix.android.businessexpert.sort;

import android.widget.Filter;

import com.lanrilix.android.businessexpert.entity.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class PoiFilter extends Filter {
	
	public interface OnFilterListener{
		void reloadAllData(Object filterArray);
		void notifyDataFiltered(Object filterArray);
	}
	
	private OnFilterListener listener;
	private List<PoiInfo> dataInfos;
	private int indexType = 0;
	
	public PoiFilter(OnFilterListener listener, List<PoiInfo> data) {
		this.listener = listener;
		dataInfos = data;
	}
	

	/**
	 * 设置筛选类型
	 * @param type 0按客户名称筛选，1按联系电话筛选，2按详细地址筛选，3按联系人筛选
	 */
	public void setSelectType(int type){
		indexType = type;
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
		// A null or empty source yields null results, which publishResults skips, so the listener
		// is not told.
		if(dataInfos == null || dataInfos.size() == 0){
			return results;
		}
		results = new FilterResults();
		if(prefix == null || prefix.length() == 0){
			// An empty prefix returns the source list itself rather than a copy, and the cast
			// requires that list to be an ArrayList.
			results.values = (ArrayList<PoiInfo>) dataInfos;
			results.count = ((ArrayList<PoiInfo>) dataInfos).size();//有的数据
			return results;
		}
		// Only the prefix is lowercased; field text is matched as stored.
		String prefixString = prefix.toString().toLowerCase();
		ArrayList<PoiInfo> unfilteredValues = (ArrayList<PoiInfo>) dataInfos;
		int count = unfilteredValues.size();
		ArrayList<PoiInfo> newValues = new ArrayList<PoiInfo>(count);
		PoiInfo poiInfo;
		for (int i = 0; i < count; i++) {
			poiInfo = unfilteredValues.get(i);
			if (poiInfo != null) {
				// Example: with type 1 and prefix "138", an item whose phoneNum contains "138" is
				// kept; a type outside 0 to 3 keeps nothing.
				switch (indexType) {
				case 0://客户名称
					if(new StringBuilder().append(poiInfo.name).toString().contains(prefixString)//名称
							|| new StringBuilder().append(poiInfo.getLetter()).toString().contains(prefixString)){//拼音
						newValues.add(poiInfo);
					}
					break;
				case 1://联系电话
					if(new StringBuilder().append(poiInfo.phoneNum).toString().contains(prefixString)){
						newValues.add(poiInfo);
					}
						break;
					case 2://详细地址
						if(new StringBuilder().append(poiInfo.address).toString().contains(prefixString)){
							newValues.add(poiInfo);
						}
						break;
					case 3://联系人
						if(new StringBuilder().append(poiInfo.contacts).toString().contains(prefixString)){
							newValues.add(poiInfo);
						}
						break;
				}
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
