/*
 * Lists a customer's properties from an array as name and content rows, showing only the leading
 * non-null entries.
 */
package com.lanrilix.android.businessexpert.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.CustomerProperty;

/**
 * 客户卡片查询结果：一个客户的各项属性（名称：内容）。
 */
public class ShowPropertyAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private CustomerProperty[] properties;
	/**
	 * Number of leading non-null entries; getItem and getView are only asked for positions below
	 * it, so they never meet a null.
	 */
	private int count;

	/**
	 * The filled entries come first; the array may end with null entries, which are not shown.
	 */
	public ShowPropertyAdapter(Context context, CustomerProperty[] properties) {
		this.mInflater = LayoutInflater.from(context);
		this.properties = properties;
		if (properties != null) {
			// Counting stops at the first null: [a, b, null, c] gives 2 and c is never shown, and
			// a null array gives 0.
			while (count < properties.length && properties[count] != null) {
				count++;
			}
		}
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return properties[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CustomerProperty property = properties[position];
		// Recycled rows are reused, but both TextViews are looked up again on every call.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.show_property_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.show_property_name)).setText(property.name);
		((TextView) convertView.findViewById(R.id.show_property_content)).setText(property.content);
		return convertView;
	}
}
