/*
 * Shows customer properties as rows with a name and a content button, and supports text filtering
 * through PropertyFilter. setProperties copies the non-null entries into myLists and points
 * showData at that same list. getFilter builds the filter once over myLists with this adapter as
 * its listener, and notifyDataFiltered swaps in the list it delivers and refreshes. A tap on a
 * row's content button passes that row's property and its position in showData to the
 * OnClickCallback, so after filtering the position indexes the filtered list.
 */
package com.lanrilix.android.businessexpert.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.CustomerProperty;
import com.lanrilix.android.businessexpert.sort.PropertyFilter;

import java.util.ArrayList;
import java.util.List;

public class PropertyListAdapter extends BaseAdapter implements Filterable, PropertyFilter.OnFilterListener {
	private LayoutInflater mInflater;
	private CustomerProperty[] properties;
	public boolean isBusy = false;
	private List<CustomerProperty> myLists = new ArrayList<CustomerProperty>();
	private PropertyFilter mFilter;
	/**
	 * Same object as myLists after setProperties, until a filter result replaces it.
	 */
	private List<CustomerProperty> showData = new ArrayList<CustomerProperty>();
	
	private  OnClickCallback callback;
	private Context  mContext;
	public interface OnClickCallback{
		public void onClick(CustomerProperty info, int position);
	}
	public class ViewHolder {
		TextView title;
		Button content;
		ImageView expand;
	}

	private ViewHolder holder;

	public PropertyListAdapter(Context context, OnClickCallback callback) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		this.callback = callback;
	}

	/**
	 * A null array leaves both lists unchanged; null entries are dropped, e.g. {a, null, b} gives
	 * [a, b] and a count of 2. No refresh is requested here.
	 */
	public void setProperties(CustomerProperty[] properties) {
		this.properties = properties;
		if(properties != null){
			myLists.clear();
			for(int i= 0; i < properties.length ;i ++){
				if(properties[i] != null)
					myLists.add(properties[i]);
			}
			// Resets any earlier filter result back to the full list.
			showData = myLists;
		}
	}

	@Override
	public int getCount() {
		return (showData == null || showData.size() == 0) ? 0 : showData.size();
	}

	@Override
	public Object getItem(int position) {
		return showData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CustomerProperty info = showData.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.property_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.property_name);
			holder.content = (Button) convertView.findViewById(R.id.property_content);
			holder.expand = (ImageView)convertView.findViewById(R.id.expand);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rebound on every bind, so the captured info and position belong to the row shown now.
		holder.content.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(callback != null)
					callback.onClick(info,position);
			}
		});
		holder.title.setText(info.name);
		// String concatenation turns a null content into the text "null" rather than failing.
		holder.content.setText(info.content + "");
		// 数据类型为 2 时显示展开图标
		if(info.dataType == 2){
			holder.expand.setVisibility(View.VISIBLE);
		}else
			holder.expand.setVisibility(View.GONE);
		
		return convertView;
	}
	@Override
	public void reloadAllData(Object object) {
		
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void notifyDataFiltered(Object object) {
		// The object must be a List of CustomerProperty; it stays in showData until the next
		// setProperties.
		showData = (List<CustomerProperty>) object;
		notifyDataSetChanged();
	}

	@Override
	public Filter getFilter() {
		// Created once, over the myLists instance; setProperties clears and refills that same
		// instance rather than replacing it, so the filter keeps referring to the current list.
		if (mFilter == null) {
			mFilter = new PropertyFilter(PropertyListAdapter.this, myLists);
		}
		
		return mFilter;
	}

}
