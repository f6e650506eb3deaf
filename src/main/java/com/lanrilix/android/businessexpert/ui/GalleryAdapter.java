/*
 * Feeds a list of DailyShowItem entries into gallery_item rows and reuses recycled row views. Each
 * getView logs the item's imageUrl and asks one ImageLoader, built in the constructor and shared
 * by all rows, to show that URL in the row's screenShot ImageView, passing R.drawable.huopin as
 * its last argument.
 */
package com.lanrilix.android.businessexpert.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brabetix.android.image.ImageLoader;
import com.brabetix.android.image.OnLoadCallback;
import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.DailyShowItem;
import com.lanrilix.android.businessexpert.util.LogX;
import com.lanrilix.android.businessexpert.util.TaskCallback;

import java.util.List;

public class GalleryAdapter extends BaseAdapter implements TaskCallback{

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Held by reference and swappable through setDataList; a null or empty list makes getCount
	 * return 0, so getView is not asked for rows.
	 */
	private List<DailyShowItem> dataList;
	/**
	 * The ImageView most recently looked up by getView; both the load callback and onTaskEnd write
	 * to this field, not to a view kept per row.
	 */
	private ImageView imageView;
	private ImageLoader loader;

	public GalleryAdapter(Context context,List<DailyShowItem> dataList) {
		this.mContext = context;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.dataList = dataList;
		loader = new ImageLoader(context, false);
	}
	@Override
	public int getCount() {
		if (dataList != null && dataList.size() > 0){
			return dataList.size();
		}
		return 0;
	}
	
	public void setDataList(List<DailyShowItem> dataList) {
		this.dataList = dataList;
	}
	public List<DailyShowItem> getDataList() {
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
		DailyShowItem dailyShowItem = dataList.get(position);
		LogX.e("GalleryAdapter===", dailyShowItem.imageUrl);
		// Inflates only when the list passes no recycled row; otherwise the old row is reused and
		// only its image is requested again.
		if (convertView == null){
			convertView = mInflater.inflate(R.layout.gallery_item,
					null);
		}
		imageView = (ImageView) convertView
				.findViewById(R.id.screenShot);
		loader.displayImage(dailyShowItem.imageUrl, imageView, new OnLoadCallback() {
			
			@Override
			public void onLoadSuccessed(Bitmap bitmap) {
					imageView.setImageBitmap(bitmap);
			}
			
			@Override
			public void onLoadFailed() {
				
			}
		}, R.drawable.huopin);
		return convertView;
	}
	@Override
	public void onTaskEnd(Object result) {
		if (result != null)
			imageView.setImageBitmap((Bitmap)result);
	}
	
}
