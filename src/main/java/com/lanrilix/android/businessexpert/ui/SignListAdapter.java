/*
 * Lists sign-in records as PoiInfo rows, each with a name, a time taken from signDate, and a label
 * and icon chosen by GPS_sign_type. The adapter wraps the caller's list directly, and addData,
 * clearAll and getDataList all act on that same object. The caller therefore sees every change and
 * must call notifyDataSetChanged itself after changing the data.
 */
package com.lanrilix.android.businessexpert.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.PoiInfo;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class SignListAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private ViewHolder holder;
	private List<PoiInfo> dataList;
	

	public SignListAdapter(Context context,List<PoiInfo> poiInfos) {
		mInflater = LayoutInflater.from(context);
		mContext=context;
		this.dataList=poiInfos;
	}

	@Override
	public int getCount() {
		return (dataList != null && dataList.size() != 0) ? dataList.size() : 0;
	}
	
	/**
	 * Empties the shared list in place; does nothing when the adapter was built with a null list.
	 */
	public void clearAll() {
		if (dataList == null) {
			return;
		}
		dataList.clear();
		if (dataList == null) {
			return;
		}
		dataList.clear();
	}
	
	/**
	 * Null entries are ignored; the list itself must be non-null or add throws.
	 */
	public void addData(PoiInfo poiInfo) {
		if (poiInfo == null) {
			return;
		}
		dataList.add(poiInfo);
	}
	public List<PoiInfo> getDataList(){
		return dataList;
	}
	/**
	 * Appends every element of a non-null list; a null argument is ignored.
	 */
	public void addData(List<PoiInfo> poiInfo) {
		if (poiInfo == null) {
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
			convertView=mInflater.inflate(R.layout.sign_list_val, null);
			holder=new ViewHolder();
			holder.signFg=(ImageView)convertView.findViewById(R.id.sign);
			holder.signType=(TextView)convertView.findViewById(R.id.signType);
			holder.name=(TextView)convertView.findViewById(R.id.name);
			holder.dateTime=(TextView)convertView.findViewById(R.id.time_date);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		holder.name.setText(poiInfo.tempName);
			// Despite the names, out parses signDate with "MM/dd HH:mm" and in formats it back as
			// "HH:mm", so "03/15 09:07" is shown as "09:07".
			DateFormat in=new SimpleDateFormat("HH:mm");  
			DateFormat out=new SimpleDateFormat("MM/dd HH:mm");  
			// When parsing fails, the stack trace is printed and the time text is left unchanged.
			try {
				holder.dateTime.setText(in.format(out.parse(poiInfo.signDate)));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// The codes "3", "1" and "0" each set a label and an icon; calling equals on the
			// literal means a null code matches none of them, and any other value leaves both
			// views as they were.
			if("3".equals(poiInfo.GPS_sign_type)){
				holder.signType.setText(R.string.realtime_sg);
				holder.signFg.setImageResource(R.drawable.team_lbs_icon_real_time);
			}else if("1".equals(poiInfo.GPS_sign_type)){
				holder.signType.setText(R.string.phonesign);
				holder.signFg.setImageResource(R.drawable.team_lbs_icon_telephone);
			}else if("0".equals(poiInfo.GPS_sign_type)){
				holder.signType.setText(R.string.custom_sg);
				holder.signFg.setImageResource(R.drawable.team_lbs_icon_gps);
				
			}
		 return convertView;
	}

	
	/**
	 * Caches the four child views of one row.
	 */
	public class ViewHolder{
		ImageView signFg;
		TextView signType;
		TextView name;
		TextView dateTime;
	}
}
