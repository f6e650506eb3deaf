/*
 * Adapts a list of image paths to a grid, loading each one through the shared ImageLoader with a
 * progress bar that is visible while it loads. fillData copies the paths in, getCount sizes the
 * grid from them, and getView recycles item views through a ViewHolder kept as the view tag.
 */
package com.lanrilix.android.businessexpert.activity.offline;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lanrilix.android.businessexpert.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线图片预览的适配器类
 * 
 *
 *
 */
public class OfflinePhotoPreviewAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private DisplayImageOptions options;

	private List<String> imageThumbUrls = new ArrayList<String>();

	public OfflinePhotoPreviewAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		// Shows a placeholder while loading or for an empty uri and a separate image on failure.
		// Images are cached on disk only, EXIF orientation is applied, RGB_565 uses 2 bytes per
		// pixel instead of 4, and each image fades in over 300 ms.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.com_image_default_small)
				.showImageForEmptyUri(R.drawable.com_image_default_small).showImageOnFail(R.drawable.com_image_loding_failed)
				.cacheInMemory(false).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();
	}

	/**
	 * Replaces the current paths with the contents of lists; it does not notify observers, so the
	 * activity fills it before calling setAdapter.
	 */
	public void fillData(List<String> lists) {
		if (imageThumbUrls != null) {
			imageThumbUrls.clear();
			imageThumbUrls.addAll(lists);
		}
	}

	@Override
	public int getCount() {
		return imageThumbUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A view is inflated only when no recycled one is offered; its child views are looked up
		// once and kept in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.offline_photo_preview_item, parent, false);
			assert convertView != null;
			holder.offline_photo_preview_item_image = (ImageView) convertView.findViewById(R.id.offline_photo_preview_item_image);
			holder.offline_photo_preview_item_progress = (ProgressBar) convertView.findViewById(R.id.offline_photo_preview_item_progress);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Copied to a final local so the anonymous listeners below can capture it.
		final ViewHolder finalHolder = holder;
		ImageLoader.getInstance().displayImage(imageThumbUrls.get(position), holder.offline_photo_preview_item_image, options,
				new SimpleImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// Reset to 0 because a recycled view may still show the previous image's
						// progress.
						finalHolder.offline_photo_preview_item_progress.setProgress(0);
						finalHolder.offline_photo_preview_item_progress.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						finalHolder.offline_photo_preview_item_progress.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						finalHolder.offline_photo_preview_item_progress.setVisibility(View.GONE);
					}
				}, new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view, int current, int total) {
						// Converts to percent; for example 30 of 120 gives round(25.0) = 25.
						finalHolder.offline_photo_preview_item_progress.setProgress(Math.round(100.0f * current / total));
					}
				});
		return convertView;
	}

	public static class ViewHolder {
		ImageView offline_photo_preview_item_image;
		ProgressBar offline_photo_preview_item_progress;
	}

}
