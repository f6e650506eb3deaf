/*
 * Lists plaza topics with the poster's avatar and name, the post time, the text, and the support
 * and comment counts. Rows are reused through a ViewHolder kept as the view tag. Avatars come from
 * CacheManager or a single ImageAsynTask per topic, and the public isBusy flag suspends avatar
 * loading while it is true. Anonymous topics show "匿名" and a fixed icon without changing the
 * TopicInfo.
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
import com.lanrilix.android.businessexpert.entity.TopicInfo;
import com.lanrilix.android.businessexpert.util.CacheManager;
import com.lanrilix.android.businessexpert.util.ImageAsynTask;
import com.lanrilix.android.businessexpert.util.TaskCallback;

import java.util.ArrayList;
import java.util.List;

public class IMPlazaListAdapter extends BaseAdapter {
	private List<TopicInfo> infos;// 数据源
	private Bitmap temp;
	private ViewHolder holder;
	private Context mContext;
	public boolean isBusy = false;

	public IMPlazaListAdapter(Context context) {
		infos = new ArrayList<TopicInfo>();
		mContext = context;
	}
	
	/**
	 * 设置话题的数据列表
	 * @param con
	 */
	public void setData(List<TopicInfo> con){
		if(infos!=null){
			infos.clear();
			infos.addAll(con);
		}
	}
	
	/**
	 * Appends after the current items; info must be non-null.
	 */
	public void addData(List<TopicInfo> info){
		infos.addAll(info);
	}
	
	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A new row inflates the layout once and stores its holder as the tag, so recycled rows
		// skip the findViewById lookups.
		if(convertView==null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_im_plaza_list_item, null);
			holder = new ViewHolder();
			holder.im_plaza_list_head_icon = (ImageView) convertView.findViewById(R.id.im_plaza_list_head_icon);
			holder.im_plaza_list_nick_name = (TextView) convertView.findViewById(R.id.im_plaza_list_nick_name);
			holder.im_plaza_list_time =(TextView) convertView.findViewById(R.id.im_plaza_list_time);
			holder.im_plaza_list_message = (TextView) convertView.findViewById(R.id.im_plaza_list_message);
			holder.im_plaza_list_support_num = (TextView) convertView.findViewById(R.id.im_plaza_list_support_num);
			holder.im_plaza_list_comment_num = (TextView) convertView.findViewById(R.id.im_plaza_list_comment_num);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		final TopicInfo topicInfo = infos.get(position);
		
		
		// getAnonymity must be non-null, and "1" marks an anonymous topic. Only the displayed name
		// changes; the TopicInfo itself keeps its poster name.
		if(topicInfo.getAnonymity().equals("1")){
			holder.im_plaza_list_nick_name.setText("匿名");
			holder.im_plaza_list_head_icon.setImageResource(R.drawable.anonymity);
		}else{
			holder.im_plaza_list_nick_name.setText(topicInfo.getPostName());
			// While isBusy is true, the avatar keeps whatever image the recycled view last showed.
			if(!isBusy){
				temp = CacheManager.getInstance(mContext).readBitmapCache(
						topicInfo.getHeadIconUrl());
				if (temp == null) {
					// imageDownloaded is set right after the task starts, so each topic triggers
					// at most one download. Later binds with an empty cache set no avatar here.
					// The callback shows the Bitmap, or the default avatar when the result is null
					// or not a Bitmap.
					if (!topicInfo.imageDownloaded) {
						new ImageAsynTask(mContext, topicInfo.getHeadIconUrl(), new TaskCallback() {
							
							@Override
							public void onTaskEnd(Object result) {
								if (result!=null && result instanceof Bitmap) {
									holder.im_plaza_list_head_icon.setImageBitmap( (Bitmap) result);
								} else {
									holder.im_plaza_list_head_icon.setImageResource(R.drawable.im_avater_default);
								}
							}
						}).execute();
						topicInfo.imageDownloaded = true;
					}
				} else {
					holder.im_plaza_list_head_icon.setImageBitmap(temp);
				}
			}
		
		}
		
		
		
		// These texts are set on every bind, so a recycled view never keeps an earlier topic's
		// time, text or counts.
		holder.im_plaza_list_time.setText(topicInfo.getPostTime());
		holder.im_plaza_list_message.setText(topicInfo.getCommentContent());
		holder.im_plaza_list_support_num.setText(topicInfo.getSupportNum());
		holder.im_plaza_list_comment_num.setText(topicInfo.getCommentNum());
		
		return convertView;
	}
	
	
	static final class ViewHolder{
		ImageView im_plaza_list_head_icon;
		TextView im_plaza_list_nick_name;
		TextView im_plaza_list_time;
		TextView im_plaza_list_message;
		TextView im_plaza_list_support_num;
		TextView im_plaza_list_comment_num;
	}

}
