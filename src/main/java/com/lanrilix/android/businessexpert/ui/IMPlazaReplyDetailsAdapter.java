/*
 * Shows the replies under a square message as list rows, each with an avatar, the replier's name,
 * the addressee's name, a time and the text. Rows reuse a ViewHolder stored in the view's tag, and
 * anonymous parties get a fixed icon and the name "匿名". Other repliers' avatars come from
 * CacheManager. On a cache miss an ImageAsynTask is started at most once per CommentInfo, guarded
 * by its imageDownloaded flag. The public isBusy flag, set from outside, suspends all avatar work.
 * None of the data methods calls notifyDataSetChanged, so callers must do that after changing the
 * list.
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

/**
 * 广场留言详情
 */
public class IMPlazaReplyDetailsAdapter extends BaseAdapter {
	/**
	 * Backing list; it is never reassigned, so setData, addData and addCommentInfo change its
	 * contents in place.
	 */
	private List<CommentInfo> infos = new ArrayList<CommentInfo>();
	private Context mContext;
	/**
	 * While true, getView neither reads the cache nor starts downloads, so the avatar stays as the
	 * recycled row left it.
	 */
	public boolean isBusy = false; //控制图片下载线程
	private Bitmap temp;
	private ViewHolder holder;
	
	public IMPlazaReplyDetailsAdapter(Context cx) {
		this.mContext = cx;
	}
	
	/**
	 * Replaces the contents but keeps the same list object, so later changes to the caller's list
	 * do not show here.
	 */
	public void setData(List<CommentInfo> infos) {
		if (this.infos != null) {
			this.infos.clear();
			this.infos.addAll(infos);
		}
	}
	
	public void addData(List<CommentInfo> infos) {
		this.infos.addAll(infos);
	}
	
	public void addCommentInfo(CommentInfo i) {
		infos.add(i);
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
		// The position itself serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_im_plaza_comment_details_list_item, null);
			holder = new ViewHolder();
			holder.im_plaza_list_head_icon = (ImageView) convertView.findViewById(R.id.im_plaza_list_head_icon);
			holder.im_plaza_comment_reply_person = (TextView) convertView.findViewById(R.id.im_plaza_comment_reply_person);
			holder.im_plaza_comment_to_reply_person = (TextView) convertView.findViewById(R.id.im_plaza_comment_to_reply_person);
			holder.im_plaza_list_time = (TextView) convertView.findViewById(R.id.im_plaza_list_time);
			holder.im_plaza_list_message = (TextView) convertView.findViewById(R.id.im_plaza_list_message);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		final CommentInfo info = infos.get(position);

		// getAnonymity must not be null. Writing "匿名" into the entity changes the model itself, so
		// the name stays replaced for any later use of this item.
		if(info.getAnonymity().equals("1")) {
			holder.im_plaza_list_head_icon.setImageResource(R.drawable.anonymity);
			info.setCommentUserName("匿名");
		} else {
			if (!isBusy) {		
				temp = CacheManager.getInstance(mContext).readBitmapCache(info.getAccountIconUrl());
				if (temp == null) {
					// The flag is set as soon as the task starts, whatever its outcome, so a
					// failed download is not tried again on later scrolls.
					if (!info.imageDownloaded) {
						new ImageAsynTask(mContext, info.getAccountIconUrl(), new TaskCallback() {

							@Override
							public void onTaskEnd(Object result) {
								if (result != null && result instanceof Bitmap) {
									holder.im_plaza_list_head_icon.setImageBitmap((Bitmap)result);
								} else {
									holder.im_plaza_list_head_icon.setImageResource(R.drawable.im_avater_default);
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
		// The addressee's anonymity is checked apart from the replier's, and here only the
		// displayed text changes, not the entity.
		if (info.getToAnonymity().equals("1")) {
			holder.im_plaza_comment_to_reply_person.setText("匿名");
		} else {
			holder.im_plaza_comment_to_reply_person.setText(info.getTonickName());
		}

		holder.im_plaza_comment_reply_person.setText(info.getCommentUserName());
		holder.im_plaza_list_time.setText(info.getCommentTime());
		holder.im_plaza_list_message.setText(info.getCommentContent());

		return convertView;
	}

	static final class ViewHolder{
		ImageView im_plaza_list_head_icon;
		TextView im_plaza_comment_reply_person;
		TextView im_plaza_comment_to_reply_person;
		TextView im_plaza_list_time;
		TextView im_plaza_list_message;
	}
}
