/*
 * Adapts a list of picture names to recycled rows, each holding one image that ImageLoader loads
 * from a URL built from the name. The list reference is shared with the caller, so changes the
 * caller makes to it show after notifyDataSetChanged.
 */
package com.lanrilix.android.businessexpert.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brabetix.android.image.ImageLoader;
import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.logic.http.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 计划/总结图片的大图浏览（Gallery）。Items are bare picture names; the image is loaded from
 * HttpRequest.plan_dowloadUrlString + name, as SchedulingInfoAdapter shows the thumbnails.
 */
public class PlanPictureAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ImageLoader loader;
	/**
	 * The live list: the screen removes the deleted picture from it in place.
	 */
	private List<String> dataList;

	public PlanPictureAdapter(Context context, List<String> dataList) {
		this.mInflater = LayoutInflater.from(context);
		// A null list becomes an empty one, so getCount and getView never dereference null.
		this.dataList = dataList != null ? dataList : new ArrayList<String>();
		loader = new ImageLoader(context, false);
		loader.needPicToLocal(true);
	}

	/**
	 * Does not notify observers; the caller calls notifyDataSetChanged afterwards.
	 */
	public void setDataList(List<String> dataList) {
		this.dataList = dataList != null ? dataList : new ArrayList<String>();
	}

	public List<String> getDataList() {
		return dataList;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so removing an entry changes the ids of the items after it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.plan_picture_item, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.plan_picture_image);
		// For a name such as a.jpg, the URL is plan_dowloadUrlString followed by a.jpg; the
		// ImageView is looked up on every call because no holder is kept.
		loader.displayImage(HttpRequest.plan_dowloadUrlString + dataList.get(position), image,
				null, R.drawable.plan_graybg);
		return convertView;
	}
}
