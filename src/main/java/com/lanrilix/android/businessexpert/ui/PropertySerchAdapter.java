/*
 * Lists the shopName of each ProPertyItem in a one-TextView row and recycles rows through a
 * ViewHolder kept in the view tag. Each row's background is picked from its position, so even and
 * odd rows differ.
 */
package com.lanrilix.android.businessexpert.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.ProPertyItem;

import java.util.List;

public class PropertySerchAdapter  extends BaseAdapter{

	private List<ProPertyItem> myDataLists ;
	private LayoutInflater mInflater;
	public class ViewHolder {
		TextView shopName;
	}
	private ViewHolder holder;
	public  PropertySerchAdapter(Context mContext){
		mInflater = LayoutInflater.from(mContext);
	}
	
	@Override
	public int getCount() {
		return (myDataLists == null || myDataLists.size() == 0) ?0 :myDataLists.size() ;
	}
	@Override
	public Object getItem(int position) {
		return null;
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Null or empty input keeps the earlier list, e.g. passing an empty list after a five-item
	 * list still shows five rows.
	 */
	public void setDataList(List<ProPertyItem> myDataLists) {
		if(myDataLists != null && myDataLists.size() > 0)
		   this.myDataLists = myDataLists;
	}
	public List<ProPertyItem> getDataList() {
		return myDataLists;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ProPertyItem info =  myDataLists.get(position);
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.shop_name_item, null);
			holder = new ViewHolder();
			holder.shopName = (TextView)convertView.findViewById(R.id.shopName);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
	  holder.shopName.setText(info.shopName);
	  // 奇偶行在两个相邻的背景资源之间交替
	  convertView.setBackgroundResource(2130837940 + (position + 1) % 2);
	  return convertView;
	}
}
