/*
 * Shows shops with name, address, category, visit status, VIP mark and two last-update times. It
 * keeps two lists: dataList holds every item and showData is what the list draws. showData is set
 * either by setDataList, which makes both fields the same list, or by PoiFilter through
 * notifyDataFiltered. getCount, getItem and getView all read showData. So items appended through
 * addData appear only while showData is the same object as dataList. getPositionForSection maps a
 * section character to a row by each item's letter.
 */
package com.lanrilix.android.businessexpert.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.PoiInfo;
import com.lanrilix.android.businessexpert.sort.PoiFilter;
import com.lanrilix.android.businessexpert.util.AppConfig;

import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.List;

public class MyPoiListAdapter extends MyBaseAdapter implements Filterable, PoiFilter.OnFilterListener {
	private List<PoiInfo> dataList = new ArrayList<PoiInfo>();
	private Context mContext;
	private LayoutInflater mInflater;
	private ViewHolder holder;

	private PoiFilter mFilter;
	private List<PoiInfo> showData = new ArrayList<PoiInfo>();
	private ParsePosition pos = new ParsePosition(0);

	public MyPoiListAdapter(Context cx) {
		this.mInflater = LayoutInflater.from(cx);
		mContext = cx;
	}

	@Override
	public int getCount() {
		return showData == null || showData.size() == 0 ? 0 : showData.size();
	}

	/**
	 * When showData is dataList, both clears empty the same list; after filtering they empty two
	 * separate lists.
	 */
	public void clearAll() {
		if (dataList != null) {
			dataList.clear(); 
			if (showData != null) {
				showData.clear();
			}
		}
	}

	public void addData(PoiInfo info) {
		if (info != null) {
			dataList.add(info);
		}
	}

	/**
	 * A null list is ignored and the previous data kept. Both fields end up pointing at the
	 * caller's list, so later filtering replaces only showData.
	 */
	public void setDataList(List<PoiInfo> dataList){
		if (null != dataList) {
			this.dataList=dataList;
			this.showData=this.dataList;
		}
	}
	public List<PoiInfo> getDataList(){
		return this.dataList;
	}

	public void addData(List<PoiInfo> st) {
		if (st != null) {
			dataList.addAll(st);
		}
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
	public View getView(int position, View convertView, ViewGroup parent) {
		PoiInfo info = showData.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.my_poi_item, null);
			// The holder is built once per inflated view and kept in its tag, so recycled views
			// skip the lookups.
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.shop_name);
			holder.address = (TextView) convertView.findViewById(R.id.shop_address);
			holder.typeImage = (ImageView) convertView.findViewById(R.id.shop_tyep);
			holder.signType = (ImageView) convertView.findViewById(R.id.sign);
			holder.type = (TextView) convertView.findViewById(R.id.type);
			holder.star = (ImageView) convertView.findViewById(R.id.star);
			holder.vip_poi = (ImageView) convertView.findViewById(R.id.vip_poi);
			holder.dailyshown_time = (TextView) convertView.findViewById(R.id.dailyshown_time);
			holder.porperty_time = (TextView) convertView.findViewById(R.id.porperty_time);
			holder.gxy=(TextView) convertView.findViewById(R.id.gxy);
			holder.gxy2=(TextView) convertView.findViewById(R.id.gxy2);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}


		// A non-empty remark name takes the place of the shop's own name.
		if (!TextUtils.isEmpty(info.remarkName)) {
			holder.name.setText(info.remarkName);
		} else {
			holder.name.setText(info.name);	
		}
		holder.address.setText(mContext.getString(R.string.address)+info.address);
		// info.type indexes the search_keywords array and must lie within its bounds.
		holder.type.setText(mContext.getResources().getStringArray(R.array.search_keywords)[info.type]);
		/**
		 * 显示更新时间、产品更新时间
		 **/

		//补充GPS签到定位的内容，
		if (info.signflag != 2 ) {
			// Any signflag other than 2 shows both the sign icon and the star. A signflag of 0
			// picks the GPS icon, and every other value the telephone icon.
			holder.signType.setVisibility(View.VISIBLE);
			holder.star.setVisibility(View.VISIBLE);
			if (info.signflag == 0){
				holder.signType.setBackgroundResource(R.drawable.customers_detail_lbs_icon_gps);
			} else {
				holder.signType.setBackgroundResource(R.drawable.customers_detail_lbs_icon_telephone);
			}
		} else {
			// With signflag 2, the star shows only when visitday is not -1 and at most
			// AppConfig.visitDay. With a limit of 7, visitday 3 shows it, while 9 or -1 hide it.
			// The sign icon becomes INVISIBLE, which keeps its space in the layout.
			if (info.visitday <= AppConfig.visitDay && info.visitday != -1) {
				holder.star.setVisibility(View.VISIBLE);
			} else {
				holder.star.setVisibility(View.GONE);
			}
			holder.signType.setVisibility(View.INVISIBLE);
		}

		// Any exception from an unusable resource id in rid is swallowed, leaving the view's
		// previous background.
		try {
			holder.typeImage.setBackgroundResource(info.rid);
		} catch (Exception e) {
		}


		// The address turns pink when either coordinate is exactly 0; latitude 0 with longitude
		// 116 still counts as unlocated.
		if (info.latitude != 0 && info.longitude != 0) {
			holder.address.setTextColor(mContext.getResources().getColor(R.color.app_text_color));
		} else {
			holder.address.setTextColor(mContext.getResources().getColor(R.color.app_text_pink_color));
		}


		//更新时间
		if (!TextUtils.isEmpty(info.dailyShowLastModifyTime)) {

			// dailyShowLastModifyTime only decides the branch. The text shown is the preformatted
			// showDailyShowTime, colored pink when dailyShowToday is set.
			holder.dailyshown_time.setVisibility(View.VISIBLE);
			holder.gxy.setVisibility(View.VISIBLE);
			holder.dailyshown_time.setText(info.showDailyShowTime);
			if (info.dailyShowToday) {
				holder.dailyshown_time.setTextColor(mContext.getResources().getColor(R.color.app_text_pink_color));
			} else {
				holder.dailyshown_time.setTextColor(mContext.getResources().getColor(R.color.app_text_color));
			}

		} else {

			// This branch changes only text and color, so these views keep whatever visibility the
			// layout or a previously bound row gave them.
			holder.dailyshown_time.setTextColor(mContext.getResources().getColor(R.color.app_text_tip_color));
			holder.dailyshown_time.setText(mContext.getString(R.string.no_upodate_card));
		}
		//模型展示更新时间
		if (!TextUtils.isEmpty(info.propertyLastModifyTime)) {
			// Same scheme as the daily-show time: propertyLastModifyTime decides the branch, and
			// showPropertyTime is shown, colored pink when propertyToday is set.
			holder.porperty_time.setVisibility(View.VISIBLE);
			holder.gxy2.setVisibility(View.VISIBLE);
			holder.porperty_time.setText(info.showPropertyTime);
			if (info.propertyToday) {
				holder.porperty_time.setTextColor(mContext.getResources().getColor(R.color.app_text_pink_color));
			} else {
				holder.porperty_time.setTextColor(mContext.getResources().getColor(R.color.app_text_color));
			}

		} else {
			holder.porperty_time.setTextColor(mContext.getResources().getColor(R.color.app_text_tip_color));
			holder.porperty_time.setText(mContext.getString(R.string.no_upodate_card));
		}
		if (info.vip_shop==1) {
			holder.vip_poi.setVisibility(View.VISIBLE);
		} else {
			holder.vip_poi.setVisibility(View.GONE);
		}

		return convertView;
	}



	public class ViewHolder {
		TextView name;
		TextView address;
		ImageView typeImage;
		ImageView signType;
		TextView type;
		ImageView star;
		ImageView vip_poi;
		TextView dailyshown_time;
		TextView porperty_time;
		TextView gxy,gxy2;
	}



	@Override
	public PoiFilter getFilter() {
		if (mFilter == null) {
			// Created once, with the dataList that is current at the first call.
			mFilter = new PoiFilter(this, dataList);
		}
		return mFilter;
	}

	@Override
	public void reloadAllData(Object object) {

	}

	@Override
	public void notifyDataFiltered(Object object) {
		// The filter must deliver a List of PoiInfo, because the cast is unchecked. The result
		// becomes showData and the list redraws.
		showData = (List<PoiInfo>) object;
		notifyDataSetChanged();

	}



	@Override
	public int getPositionForSection(int section) {
		// Section 33 always maps to the first row.
		if (section == 33) {
			return 0;
		}
		// Scans showData for the first item whose uppercased letter starts with the section
		// character and returns one past that index. For example, section 'B' matching the item at
		// index 2 returns 3, and -1 means no match. Each letter must be non-empty because
		// charAt(0) is read.
		for (int i = 0; i < getCount(); i++) {
			PoiInfo storeInfo = showData.get(i);
			String l = storeInfo.getLetter();
			char firstChar = l.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i+1 ;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Every position reports section 0, and getSections returns null.
		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
