/*
 * Shows members as rows of a rounded avatar and a name. Universal Image Loader fetches avatars
 * with one shared options object. It shows a default team avatar while loading, for an empty URL
 * and on failure, caches on disk only, decodes as RGB_565 and rounds corners with radius 100. The
 * caller supplies the list through setDataList, and it is held by reference, not copied.
 */
package com.lanrilix.android.businessexpert.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.UserInfo;
import com.lanrilix.android.logic.imservice.Friend;

import java.util.List;

public class MemberListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Null until setDataList is called; getCount and getItem allow that, but clear, addData and
	 * getView dereference it.
	 */
	private List<UserInfo> dataList;
	private LayoutInflater mInflater;
	private DisplayImageOptions options;
	private Bitmap temp;
	private ViewHolder holder;

	public MemberListAdapter(Context cx){
		this.mContext = cx;
		this.mInflater = LayoutInflater.from(mContext);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.team_avatar_default)
				.showImageForEmptyUri(R.drawable.team_avatar_default)
				.showImageOnFail(R.drawable.team_avatar_default)
				.cacheInMemory(false) 
				.cacheOnDisk(true)
				.considerExifParams(true) 
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(100))
				.build();
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}
	
	public void clear() {
		dataList.clear();
	}
	
	public void setDataList(List<UserInfo> dataList){
		this.dataList=dataList;
	}
	public List<UserInfo> getDataList(){
		return this.dataList;
	}
	public void addData(UserInfo store) {
		if (store != null) {
			dataList.add(store);
		}
	}

	/**
	 * This compiles only because Friend is a subtype of UserInfo, so friends can be appended to
	 * the member list directly.
	 */
	public void addData(List<Friend> st) {
		if (st != null) {
			dataList.addAll(st);
		}
	}

	@Override
	public Object getItem(int position) {
		return dataList == null ? null : dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserInfo userInfo = dataList.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.member_list_item, null);
		}
		holder = new ViewHolder();
		holder.img = (ImageView) convertView.findViewById(R.id.head_icon);
		// The placeholder is set before displayImage so a recycled row does not show the previous
		// member's avatar while loading. The two null arguments pass no loading or progress
		// listener.
		holder.img.setImageResource(R.drawable.team_avatar_default);
		ImageLoader.getInstance().displayImage(userInfo.headIconUrl, holder.img, options, null, null);
		holder.name = (TextView) convertView.findViewById(R.id.name);
		holder.name.setText(userInfo.name);
		return convertView;
	}

	public class ViewHolder {
		ImageView img;
		TextView name;
	}
}
