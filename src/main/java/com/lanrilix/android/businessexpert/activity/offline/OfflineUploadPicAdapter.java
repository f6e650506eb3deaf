/*
 * Adapter over a list of image URIs, one ImageView per row with a progress bar. Universal Image
 * Loader loads each row's image with shared display options. Its listener shows the progress bar
 * when a load starts and hides it on completion or failure.
 */
package com.lanrilix.android.businessexpert.activity.offline;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lanrilix.android.businessexpert.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线待上传图片列表，每行一张图片（file:// 路径）和加载进度，同 UploadPicActivity 的 UploadPicAdapter。
 * Built without arguments: the list starts empty and nothing in the tree fills it yet.
 */
public class OfflineUploadPicAdapter extends BaseAdapter {

	/**
	 * Row i shows the entry at index i; item ids are the positions themselves.
	 */
	private List<String> imageThumbUrls = new ArrayList<String>();
	private DisplayImageOptions options;

	public OfflineUploadPicAdapter() {
		// The same options apply to every row: a small placeholder while loading and for an empty
		// URI, a failure image, memory and disk caching, and EXIF orientation. Images decode as
		// RGB_565, which uses 2 bytes per pixel instead of 4, and fade in over 300 ms.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.com_image_default_small)
				.showImageForEmptyUri(R.drawable.com_image_default_small)
				.showImageOnFail(R.drawable.com_image_loding_failed).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300))
				.build();
	}

	@Override
	public int getCount() {
		return imageThumbUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return imageThumbUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// ViewHolder pattern: the two child views are looked up once per inflated row and kept in
		// the row's tag.
		if (convertView == null) {
			// No Context is given, so the row is inflated with the list's own.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.offline_upload_pic_item, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.offline_upload_pic_item_image);
			holder.progress = (ProgressBar) convertView.findViewById(R.id.offline_upload_pic_item_progress);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Copied to a final local so the anonymous listener can reach this row's progress bar.
		final ViewHolder viewHolder = holder;
		ImageLoader.getInstance().displayImage(imageThumbUrls.get(position), holder.image, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				// The progress bar is visible only between the start of a load and its success or
				// failure.
				viewHolder.progress.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				viewHolder.progress.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				viewHolder.progress.setVisibility(View.GONE);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		ImageView image;
		ProgressBar progress;
	}
}
