/*
 * Shows a list of image file paths as thumbnail cells, each with a delete button that reports its
 * position to a callback supplied by the caller. getView inflates one of two item layouts, chosen
 * by usesmall, and keeps the looked-up views in a ViewHolder stored as the view's tag so a
 * recycled view can reuse them. The bitmap comes from CacheManager when it holds one for the path;
 * otherwise the file is decoded at reduced size. The list is kept by reference, so the caller
 * changes it and then calls notifyDataSetChanged.
 */
package com.lanrilix.android.businessexpert.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.util.CacheManager;

import java.util.List;

public class PicGallaryAdapter  extends BaseAdapter{
	private List<String> dataList;
	private Context mContext;
	private LayoutInflater mInflater;
	private boolean usesmall = false; //是否使用小图，就是 图距不同
	public class ViewHolder{
		ImageView iconImage;
		ImageButton deletePicBtn;
	}
	/**
	 * Scratch slot overwritten on every getView call; the holder that belongs to each row lives in
	 * that row's tag.
	 */
	private ViewHolder holder;
	private  OnDeleteCallBack callBack;
	public interface  OnDeleteCallBack{
		public void onDeleteCallBack(int position);
	}
	public PicGallaryAdapter(Context context, List<String> src,OnDeleteCallBack callback,boolean usesmall){
		mContext = context;
		dataList = src;
		mInflater = LayoutInflater.from(mContext);
		this.callBack  = callback;
		this.usesmall = usesmall;
	}
	
	@Override
	public int getCount() {
		// A null list and an empty list both count as 0 rows, so getView is never asked for a row
		// of a null list.
		return (dataList != null && dataList.size() > 0)? dataList.size():0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final String reviewIconUrl = dataList.get(position);
		if(convertView == null){
			if(!usesmall)
			    convertView = mInflater.inflate(R.layout.pic_gallary_item, null);
			else
				convertView = mInflater.inflate(R.layout.pic_gallary_item_sm, null);
			
			holder = new ViewHolder();
			holder.iconImage = (ImageView)convertView.findViewById(R.id.show_image);
			holder.deletePicBtn=(ImageButton)convertView.findViewById(R.id.delete);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// The listener is replaced on every bind, so a recycled view reports the position it shows
		// now, not the one it was first built for.
		holder.deletePicBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(callBack != null){
					callBack.onDeleteCallBack(position);
				}
			}
		});
		BitmapFactory.Options opts2 = new BitmapFactory.Options();
		// A sample size of 4 decodes at a quarter of the width and height, e.g. 2000x1600 becomes
		// 500x400, about a sixteenth of the pixels.
		opts2.inSampleSize = 4;
		Bitmap oldBitmap = CacheManager.getInstance(mContext).readBitmapCache(reviewIconUrl);
		Bitmap bitMap2 = BitmapFactory.decodeFile(reviewIconUrl, opts2);
		
		// The cached bitmap takes priority; the decoded one is used only when the cache has none,
		// and decodeFile returns null when the file can't be decoded.
		if(oldBitmap != null){
			holder.iconImage.setImageBitmap(oldBitmap);;
		}else{
			holder.iconImage.setImageBitmap(bitMap2);
		}

		return convertView;
	}

}
