/*
 * Lists items as rows with an image, a title and a date. Each image is looked up in CacheManager
 * first. On a miss an ImageAsynTask fetches it, and on success sets it and calls
 * notifyDataSetChanged so the list redraws. Downloads are skipped while the public isBusy flag is
 * true, leaving the placeholder image in place.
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

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.Information;
import com.lanrilix.android.businessexpert.util.CacheManager;
import com.lanrilix.android.businessexpert.util.ImageAsynTask;
import com.lanrilix.android.businessexpert.util.TaskCallback;

import java.util.ArrayList;
import java.util.List;

public class InfoListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	private List<Information> dataList = new ArrayList<Information>();
	public boolean isBusy = false; //控制图片下载线程
	private ViewHolder holder;
	 /**
	  * Holds the cache result only within one getView call; it is reset to null before returning.
	  */
	 Bitmap temp;
	
	public InfoListAdapter(Context cx) {
		this.mInflater = LayoutInflater.from(cx);
		mContext = cx;
	}
	
	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}
	
	public void addData(Information store) {
		if (store != null) {
			dataList.add(store);
		}
	}
	
	public void addData(List<Information> st) {
		if (st != null) {
			dataList.addAll(st);
		}
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Information info = dataList.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.info_item, null);
		}
		// A new holder is built and the views looked up on every call; the holder is not stored in
		// the view's tag.
		holder = new ViewHolder();
		holder.img = (ImageView) convertView.findViewById(R.id.info_image);
		// Resetting to the placeholder first means a recycled view does not keep the previous
		// row's image while this one loads.
		holder.img.setImageResource(R.drawable.huopin);
		if (!isBusy) {			
			temp = CacheManager.getInstance(mContext).readBitmapCache(info.imgUrl);
			if (temp == null) {
				// There is no per-item flag here, so each getView that misses the cache starts
				// another task for the same URL.
				new ImageAsynTask(mContext, info.imgUrl, new TaskCallback() {

					@Override
					public void onTaskEnd(Object result) {
						if (result != null && result instanceof Bitmap) {
							holder.img.setImageBitmap((Bitmap)result);
							notifyDataSetChanged();
						} 
					}

				}).execute();
			} else {
				holder.img.setImageBitmap(temp);
			}
		}
		holder.title = (TextView) convertView.findViewById(R.id.info_title);
		holder.date = (TextView) convertView.findViewById(R.id.info_date);
		holder.title.setText(info.title);
		holder.date.setText(info.date);
		temp = null;
		return convertView;
	}
	
	public class ViewHolder {
		ImageView img;
		TextView title;
		TextView date;
	}
}
