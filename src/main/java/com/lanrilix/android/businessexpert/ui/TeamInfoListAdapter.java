/*
 * Lists team notices, each row with a type label, a type icon, a short date string and the
 * content. The adapter owns its list: addData fills it, and getDataList exposes the same object.
 * The type labels are loaded once in the constructor from R.array.team_info_type, and getView
 * indexes them by the notice's numeric type.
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
import com.lanrilix.android.businessexpert.entity.TeamInfo;
import com.lanrilix.android.businessexpert.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TeamInfoListAdapter extends BaseAdapter {

	/**
	 * Owned by the adapter from the start, so addData never sees a null list.
	 */
	private List<TeamInfo> dataList=new ArrayList<TeamInfo>();
	private ViewHolder holder;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Indexed by the parsed notice type; labels are read once per adapter, not per row.
	 */
	private String[] typeStrings;
	
	public TeamInfoListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		typeStrings=mContext.getResources().getStringArray(R.array.team_info_type);
	}


	@Override
	public int getCount() {
		return dataList ==null?0:dataList.size();
	}
	
	/**
	 * Null entries are ignored; the caller must call notifyDataSetChanged after adding.
	 */
	public void addData(TeamInfo poiInfo) {
		if (poiInfo == null) {
			return;
		}
		dataList.add(poiInfo);
	}
	
	/**
	 * Appends all entries of a non-null list; a null argument is ignored.
	 */
	public void addData(List<TeamInfo> poiInfo) {
		if (poiInfo == null) {
			return;
		}
		dataList.addAll(poiInfo);
	}
	public List<TeamInfo> getDataList(){
		return dataList;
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
		TeamInfo item=dataList.get(position);
		if (convertView == null) {
			convertView=mInflater.inflate(R.layout.team_info_item, null);
			holder=new ViewHolder();
			holder.type=(TextView)convertView.findViewById(R.id.info_type);
			holder.date=(TextView)convertView.findViewById(R.id.info_date);
			holder.content=(TextView)convertView.findViewById(R.id.info_content);
			holder.imageType=(ImageView)convertView.findViewById(R.id.im_type);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		// getType must be a decimal integer string within typeStrings' bounds, or getView throws
		// NumberFormatException or ArrayIndexOutOfBoundsException.
		holder.type.setText(typeStrings[Integer.parseInt(item.getType())]);
		// Types 0 to 4 set an icon; any other value leaves the image the view already had.
		switch (Integer.parseInt(item.getType())) {
		case 0:
			holder.imageType.setImageResource(R.drawable.team_notice_notification_icon_pttz);
			break;
		case 1:
			holder.imageType.setImageResource(R.drawable.team_notice_notification_icon_jjtz);
			break;
		case 2:
			holder.imageType.setImageResource(R.drawable.team_notice_notification_icon_zjzl);
			break;
		case 3:
			holder.imageType.setImageResource(R.drawable.team_notice_notification_icon_gkbz);
			break;
		case 4://团购批发 商品  
			holder.imageType.setImageResource(R.drawable.team_notice_notification_icon_tgpp);
			break;
			
		default:
			break;
		}
		
		String dataString=item.date;
		Date dat=Util.stringToDate2(dataString);
		Date curr=Util.getCurrentDate();
		String resultDate="";
		//判断是否是当年当月
		if(dat.getYear() == curr.getYear() && dat.getMonth() == curr.getMonth()){
			// Same month: a difference of 0 gives the today string and -1 the yesterday string;
			// any other value falls back to month-day, so the 5th of March shows "3-5", because
			// getMonth is zero-based and needs +1.
			int sub=dat.getDate() - curr.getDate();
			switch(sub){
			case 0:
				resultDate=resultDate+mContext.getString(R.string.date_today);
				break;
			case -1:
				resultDate=resultDate+mContext.getString(R.string.date_yesterday);
				break;
			default:
				resultDate=resultDate+(dat.getMonth() + 1)+"-"+dat.getDate();
				break;
			}
		}else if(dat.getYear() == curr.getYear() && dat.getMonth() != curr.getMonth()) {
			resultDate=resultDate+(dat.getMonth() + 1)+"-"+dat.getDate();
		}else if(dat.getYear() != curr.getYear()) {
			resultDate=resultDate+(dat.getYear() + 1900)+"-"+(dat.getMonth() + 1)+"-"+dat.getDate();
		}
		// Minutes below 10 get a literal 0, so 9 hours 5 minutes shows "9:05" rather than "9:5";
		// hours are never padded.
		if( dat.getMinutes() < 10){
			holder.date.setText(resultDate+" "+dat.getHours()+":"+0+dat.getMinutes());
		}else{
			holder.date.setText(resultDate+" "+dat.getHours()+":"+(dat.getMinutes()));
		}
		holder.content.setText(item.content);
		
		return convertView;
	}

	
	public class ViewHolder{
		TextView type;
		TextView date;
		TextView content;
		ImageView imageType;
	}

}
