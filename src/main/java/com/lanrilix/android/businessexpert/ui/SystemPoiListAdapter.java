/*
 * Lists points of interest, each row with a name, address, distance, a category label and icon
 * chosen by the integer type, and a marker shown for entries flagged as the user's own. The
 * adapter starts with its own empty list. addData appends to whichever list it holds, and
 * setDataList swaps in a caller's list by reference. The caller must call notifyDataSetChanged
 * after either change.
 */
package com.lanrilix.android.businessexpert.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class SystemPoiListAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private ViewHolder holder;
	/**
	 * Starts as an empty list owned by the adapter, so addData works before any setDataList call.
	 */
	private List<PoiInfo> dataList=new ArrayList<PoiInfo>();
	private GeoPoint mineGeoPoint;
	

	public SystemPoiListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		mContext=context;
		
	}
	public void setMineGeoPoint(GeoPoint point){
		mineGeoPoint=point;
	}

	@Override
	public int getCount() {
		// A null list counts as 0 rows.
		return (dataList ==null ) ? 0 : dataList.size();
	}
	
	/**
	 * A null entry is ignored.
	 */
	public void addData(PoiInfo poiInfo) {
		if (dataList == null || poiInfo == null) {
			return;
		}
		
		dataList.add(poiInfo);
	}
	/**
	 * Replaces the reference instead of copying the list, so later addData calls change the
	 * caller's list; a null argument is ignored, so dataList cannot become null here.
	 */
	public void setDataList(List<PoiInfo> poiInfo){
		if (dataList == null || poiInfo == null) {
			return;
		}
		
		dataList=poiInfo;
	}
	
	/**
	 * Appends all entries of a non-null list; a null argument is ignored.
	 */
	public void addData(List<PoiInfo> poiInfo) {
		if (dataList == null || poiInfo == null) {
			return;
		}
		
		dataList.addAll(poiInfo);
	}
	
	
	
	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final PoiInfo poiInfo=dataList.get(position);
		if (convertView == null) {
			convertView=mInflater.inflate(R.layout.system_poi_item, null);
			holder=new ViewHolder();
			holder.my_poi=(ImageView)convertView.findViewById(R.id.my_poi);
			holder.name=(TextView)convertView.findViewById(R.id.shop_name);
			holder.address=(TextView)convertView.findViewById(R.id.shop_address);
			holder.distance=(TextView)convertView.findViewById(R.id.distance);
			holder.type=(TextView)convertView.findViewById(R.id.type);
			holder.typeImage=(ImageView)convertView.findViewById(R.id.shop_tyep);
			
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		
		holder.name.setText(poiInfo.name);
		// The address is prefixed with the R.string.address label, and the distance is followed by
		// the R.string.ditance_m string, so a distance of 350 shows "350" plus that suffix.
		holder.address.setText(mContext.getString(R.string.address)+poiInfo.address);
		holder.distance.setText(poiInfo.distance+mContext.getString(R.string.ditance_m));
		// type indexes the search_keywords array directly, so it must lie within that array's
		// bounds or an ArrayIndexOutOfBoundsException is thrown.
		holder.type.setText(mContext.getResources().getStringArray(R.array.search_keywords)[poiInfo.type]);
		// Types 0 to 5 each set a background icon; any other value sets none and leaves whatever
		// background the view already had.
		switch (poiInfo.type) {
		case 0:
			holder.typeImage.setBackgroundResource(R.drawable.com_icon_cs);
			break;
		case 1:
			holder.typeImage.setBackgroundResource(R.drawable.com_icon_bld);
			break;
		case 2:
			holder.typeImage.setBackgroundResource(R.drawable.com_icon_sc);
			break;
		case 3:
			holder.typeImage.setBackgroundResource(R.drawable.com_icon_bh);
			break;
		case 4:
			holder.typeImage.setBackgroundResource(R.drawable.com_icon_wj);
			break;
		case 5:
			holder.typeImage.setBackgroundResource(R.drawable.com_icon_cy);
			break;
		}
		// Only the string "1" shows the marker; anything else, null included, hides it with GONE
		// so it takes no space.
		if("1".equals(poiInfo.mypoiFlag)){
			holder.my_poi.setVisibility(View.VISIBLE);
		}else{
			holder.my_poi.setVisibility(View.GONE);
		}
		
		 return convertView;
	}
	
	public class ViewHolder{
		ImageView my_poi;
		TextView name;
		TextView address;
		TextView distance;
		ImageView typeImage;
		TextView type;
	}

}
