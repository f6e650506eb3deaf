/*
 * Lists plaza comments. Each row shows the commenter's avatar and name, the person replied to, the
 * time, the comment text and the original content it answers. Rows reuse recycled views through a
 * ViewHolder stored as the view tag. Avatars come from CacheManager's bitmap cache or, on a miss,
 * from a single ImageAsynTask per item, and the owner can set the public isBusy flag to skip all
 * avatar work. Anonymous comments show a fixed icon and have their name replaced in the data item
 * itself.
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
import com.lanrilix.android.businessexpert.entity.CommentInfo;
import com.lanrilix.android.businessexpert.util.CacheManager;
import com.lanrilix.android.businessexpert.util.ImageAsynTask;
import com.lanrilix.android.businessexpert.util.TaskCallback;

import java.util.ArrayList;
import java.util.List;

public class IMPlazaCommentCenterAdapter extends BaseAdapter {
	private List<CommentInfo> infos;// 数据源
	private Bitmap temp;
	private ViewHolder holder;
	private Context mContext;
	public boolean isBusy = false;

	public IMPlazaCommentCenterAdapter(Context context) {
		infos = new ArrayList<CommentInfo>();
		mContext = context;
	}
	
	/**
	 * 设置list的数据列表
	 * @param con
	 */
	public void setData(List<CommentInfo> con){
		if(infos!=null){
			infos.clear();
			infos.addAll(con);
		}
	}
	
	/**
	 * 增加commentInfo信息
	 * @param info
	 */
	public void addCommentInfo(CommentInfo info){
		infos.add(info);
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
		
		// A new row inflates the layout once and stores its holder as the view tag. A recycled row
		// reads the holder back, so the view lookups run once per view.
		if(convertView==null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_im_plaza_comment_list_item, null);
			holder = new ViewHolder();
			holder.im_plaza_list_head_icon = (ImageView) convertView.findViewById(R.id.im_plaza_list_head_icon);
			holder.im_plaza_comment_reply_person = (TextView) convertView.findViewById(R.id.im_plaza_comment_reply_person);
			holder.im_plaza_comment_to_reply_person = (TextView) convertView.findViewById(R.id.im_plaza_comment_to_reply_person);
			holder.im_plaza_list_time =(TextView) convertView.findViewById(R.id.im_plaza_list_time);
			holder.im_plaza_list_message = (TextView) convertView.findViewById(R.id.im_plaza_list_message);
			holder.im_plaza_comment_to_reply_content_message = (TextView) convertView.findViewById(R.id.im_plaza_comment_to_reply_content_message);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		final CommentInfo info = infos.get(position);
		
		// getAnonymity must be non-null, and the value "1" marks an anonymous comment. Writing
		// "匿名" into the item's commenter name makes the name line below show it, both now and on
		// every later bind of this item.
		if (info.getAnonymity().equals("1"))// 判断用户是否匿名，匿名则不显示用户名
		{
			holder.im_plaza_list_head_icon
					.setImageResource(R.drawable.anonymity);
			info.setCommentUserName("匿名");
		} else {
			// While isBusy is true, the avatar keeps whatever image the view last showed.
			if (!isBusy) {
				temp = CacheManager.getInstance(mContext).readBitmapCache(
						info.getAccountIconUrl());
				if (temp == null) {
					// The download starts only once per item, because imageDownloaded is set right
					// after the task starts. A later bind of the same item while the cache is
					// still empty sets no image here. The callback shows the returned Bitmap, or
					// the default avatar if the result is null or not a Bitmap.
					if (!info.imageDownloaded) {
						new ImageAsynTask(mContext, info.getAccountIconUrl(),
								new TaskCallback() {

									@Override
									public void onTaskEnd(Object result) {
										if (result != null
												&& result instanceof Bitmap) {
											holder.im_plaza_list_head_icon
													.setImageBitmap((Bitmap) result);
										} else {
											holder.im_plaza_list_head_icon
													.setImageResource(R.drawable.im_avater_default);
										}
									}

								}).execute();
						info.imageDownloaded = true;
					}
				} else {
					holder.im_plaza_list_head_icon.setImageBitmap(temp);
				}
			}
		}
			

		
		// These texts are set on every bind, recycled view or not, so no text from an earlier row
		// stays behind.
		holder.im_plaza_comment_reply_person.setText(info.getCommentUserName());
		holder.im_plaza_comment_to_reply_person.setText(info.getTonickName());
		holder.im_plaza_list_time.setText(info.getCommentTime());
		holder.im_plaza_list_message.setText(info.getCommentContent());
		holder.im_plaza_comment_to_reply_content_message.setText(info.getOriginContent());
		
		return convertView;
	}
	
	
	static final class ViewHolder{
		ImageView im_plaza_list_head_icon;
		TextView im_plaza_comment_reply_person;
		TextView im_plaza_comment_to_reply_person;
		TextView im_plaza_list_time;
		TextView im_plaza_list_message;
		TextView im_plaza_comment_to_reply_content_message;
	}

}
