package com.lanrilix.android.businessexpert.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabetix.android.image.ImageLoader;
import com.brabetix.android.image.OnLoadCallback;
import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.DailyShowItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户日报图片条（Gallery）：每项一张图片和拍摄时间。
 */
public class DailyShowListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ImageLoader loader;
	/**
	 * Never null: the screen hands this list to the popup adapter and clears it in place.
	 */
	private List<DailyShowItem> dataList = new ArrayList<DailyShowItem>();

	/**
	 * canCreate is the screen's create mode; it only decides the popup's delete button, rows
	 * look the same in both modes.
	 */
	public DailyShowListAdapter(Context context, boolean canCreate, ImageLoader loader) {
		this.mInflater = LayoutInflater.from(context);
		this.loader = loader;
	}

	// A null list is kept out, so getDataList stays usable.
	public void setDataList(List<DailyShowItem> dataList) {
		this.dataList = dataList != null ? dataList : new ArrayList<DailyShowItem>();
	}

	public List<DailyShowItem> getDataList() {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DailyShowItem item = dataList.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.daily_show_list_item, parent, false);
		}
		final ImageView image = (ImageView) convertView.findViewById(R.id.daily_show_item_image);
		TextView date = (TextView) convertView.findViewById(R.id.daily_show_item_date);
		date.setText(item.date);
		// The tag guards a reused row against a late bitmap of the item it showed before.
		final String url = item.imageUrl;
		image.setTag(url);
		loader.displayImage(url, image, new OnLoadCallback() {

			@Override
			public void onLoadSuccessed(Bitmap bitmap) {
				if (url != null && url.equals(image.getTag())) {
					image.setImageBitmap(bitmap);
				}
			}

			@Override
			public void onLoadFailed() {
			}
		}, R.drawable.huopin);
		return convertView;
	}
}
