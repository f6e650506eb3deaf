/*
 * Renders a group chat as bubbles. Messages sent by the current user use the right-hand layout
 * with the user's own avatar. All other messages use the left-hand layout with the sender's
 * avatar, and the text and name come from the message's extra fields. Messages build up in an
 * internal list through addData, or setDataList replaces that list wholesale.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.UserInfo;
import com.lanrilix.android.logic.imservice.Message;

import java.util.ArrayList;
import java.util.List;

public class GroupMessageListAdapter extends BaseAdapter {
	private List<Message> dataList;// 数据源
	private LayoutInflater mInflater;// 解析器
	private Bitmap temp;
	private ViewHolder holder;
	private Context mContext;
	DisplayImageOptions options;
	UserInfo me;
	public boolean isBusy = false;

	/**
	 * Starts with an empty list, so addData works at once. me must be non-null because getView
	 * reads its uid and avatar URL.
	 */
	public GroupMessageListAdapter(Context context, UserInfo me) {
		dataList = new ArrayList<Message>();
		mInflater = LayoutInflater.from(context);
		this.me = me;
		mContext = context;
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.im_avater_default)
		.showImageForEmptyUri(R.drawable.im_avater_default)
		.showImageOnFail(R.drawable.im_avater_default).cacheInMemory(false)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new RoundedBitmapDisplayer(300)).build();
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	public void addData(Message info) {
		if (info != null)
			dataList.add(info);
	}

	/**
	 * Replaces the list reference. Passing null makes getCount return 0, but addData and getView
	 * would then fail on the null list.
	 */
	public void setDataList(List<Message> infos) {
		dataList = infos;
	}

	public void addData(List<Message> info) {
		if (info != null)
			dataList.addAll(info);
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
		Message info = dataList.get(position);
		String imgUrl = me.headIconUrl;

		// A message counts as the user's own only when from equals me.uid exactly, and from must
		// be non-null. For any other sender the avatar URL switches from me.headIconUrl to extra4.
		if (!info.from.equals(me.uid)) {
			convertView = mInflater.inflate(
					R.layout.chat_message_group_item_left, null);
			imgUrl = info.extra4;
		} else {
			convertView = mInflater
					.inflate(R.layout.chat_message_item_right, null);
		}

		holder = new ViewHolder();
		holder.img = (ImageView) convertView.findViewById(R.id.head_icon);

		ImageLoader.getInstance().displayImage(imgUrl,holder.img, options);
		holder.content = (TextView) convertView.findViewById(R.id.message_content);
		// extra2 holds the message text and extra3 the sender's name.
		holder.content.setText(info.extra2);
		holder.name = (TextView) convertView.findViewById(R.id.name);
		// The name view is looked up in whichever layout was inflated and is filled only when that
		// layout has one; otherwise the row shows no name.
		if(holder.name!=null){
			holder.name.setText(info.extra3);
		}
		return convertView;
	}

	public class ViewHolder {
		ImageView img;
		TextView content;
		TextView name;
	}

}
