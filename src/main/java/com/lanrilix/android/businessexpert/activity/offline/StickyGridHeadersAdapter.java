/*
 * Feeds a grid of ImageInfo items with sticky section headers. Each cell loads the item's url
 * through Universal Image Loader and shows a progress bar with a percentage while it downloads.
 * Items with the same getSection value share a header id, and the header text is the
 * productionCompany of the item at the given position. Cell and header views are recycled through
 * ViewHolder and HeadViewHolder stored as view tags.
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
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.ImageInfo;
import com.lanrilix.android.businessexpert.ui.stickheaders.StickyGridHeadersSimpleAdapter;

import java.util.List;

/**
 * 图片预览适配器
 */
public class StickyGridHeadersAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

    private List<ImageInfo> list;
    private LayoutInflater mInflater;
    /**
     * A small placeholder shows while loading and for empty URIs, a separate drawable shows on
     * failure, and images are cached on disk but not in memory.
     */
    private DisplayImageOptions options;

    /**
     * The list is used as given, and count, cells and headers all read it at call time.
     */
    public StickyGridHeadersAdapter(Context context, List<ImageInfo> list) {
        mInflater = LayoutInflater.from(context);
        this.list = list;
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.com_image_default_small)
                .showImageForEmptyUri(R.drawable.com_image_default_small)
                .showImageOnFail(R.drawable.com_image_loding_failed)
                .cacheInMemory(false).cacheOnDisk(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300)).build();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and looks up child views only for a new cell. A recycled cell reuses the holder
        // stored in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.offline_photo_preview_item, parent, false);
            assert convertView != null;
            holder.offline_photo_preview_item_image = (ImageView) convertView
                    .findViewById(R.id.offline_photo_preview_item_image);
            holder.offline_photo_preview_item_progress = (ProgressBar) convertView
                    .findViewById(R.id.offline_photo_preview_item_progress);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A final copy so the listeners below can reach the progress bar of the cell they were
        // created for.
        final StickyGridHeadersAdapter.ViewHolder capturedHolder = holder;
        ImageLoader.getInstance().displayImage(list.get(position).url, holder.offline_photo_preview_item_image, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // Resets to 0 first, because a recycled cell's bar may still show the previous
                // image's progress.
                capturedHolder.offline_photo_preview_item_progress.setProgress(0);
                capturedHolder.offline_photo_preview_item_progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                capturedHolder.offline_photo_preview_item_progress.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                capturedHolder.offline_photo_preview_item_progress.setVisibility(View.GONE);
            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                // Converts bytes to a percentage, e.g. 512 of 2048 gives round(25.0) = 25.
                capturedHolder.offline_photo_preview_item_progress.setProgress(Math.round(100.0f * current / total));
            }
        });

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Positions whose items return the same section value are grouped under one header by the
        // sticky grid view.
        return list.get(position).getSection();
    }


    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeadViewHolder headViewHolder;
        if (convertView == null) {
            headViewHolder = new HeadViewHolder();
            convertView = mInflater.inflate(R.layout.offline_preview_stickygrid_adapter__item, parent, false);
            headViewHolder.offline_preview_stickygrid_poi_name = (TextView) convertView.findViewById(R.id.offline_preview_stickygrid_poi_name);
            convertView.setTag(headViewHolder);
        } else {
            headViewHolder = (HeadViewHolder) convertView.getTag();
        }
        // Sets only the name field; the header's count field is not looked up here.
        headViewHolder.offline_preview_stickygrid_poi_name.setText(list.get(position).productionCompany);
        return convertView;
    }

    /**
     * Caches the image and progress views of one grid cell in its tag.
     */
    public static class ViewHolder {
        ImageView offline_photo_preview_item_image;
        ProgressBar offline_photo_preview_item_progress;
    }

    public static class HeadViewHolder {
        TextView offline_preview_stickygrid_poi_name;
        TextView offline_preview_stickygrid_poi_num;
    }
}
