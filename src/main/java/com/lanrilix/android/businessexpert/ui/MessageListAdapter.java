/*
 * Renders a chat between the current user and one friend as bubbles. A message addressed to the
 * current user's uid is placed on the left with the friend's avatar; every other message goes on
 * the right with the current user's avatar. Links in the message text are swapped for a span that
 * opens the URL in a viewing activity. Avatars load through Universal Image Loader with disk cache
 * only and corner radius 300. Messages from "admin" show the default avatar instead.
 */
package com.lanrilix.android.businessexpert.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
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
import com.lanrilix.android.logic.imservice.Friend;
import com.lanrilix.android.logic.imservice.Message;

import java.util.ArrayList;
import java.util.List;

public class MessageListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	private List<Message> dataList = new ArrayList<Message>();
	public boolean isBusy = false; //控制图片下载线程
	private ViewHolder holder;
	private UserInfo me;
	private Friend friend;
	// UIL 相关
	DisplayImageOptions options;
	private Bitmap temp;

	public MessageListAdapter(Context cx, UserInfo myself, Friend f) {
		mInflater = LayoutInflater.from(cx);
		mContext = cx;
		friend = f;
		me = myself;
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.im_avater_default)
		.showImageForEmptyUri(R.drawable.im_avater_default)
		.showImageOnFail(R.drawable.im_avater_default)
		.cacheInMemory(false) 
		.cacheOnDisk(true)
		.considerExifParams(true) 
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new RoundedBitmapDisplayer(300))
		.build();
	}
	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	public void addData(Message store) {
		if (store != null) {
			dataList.add(store);
		}
	}
	/**
	 * Stores the caller's list by reference, so later addData calls append to that same list.
	 */
	public void setDataList(List<Message> dataList){
		this.dataList=dataList;
	}
	public void addData(List<Message> st) {
		if (st != null) {
			dataList.addAll(st);
		}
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
		View view;
		String iconurl;
		// info.to must not be null. convertView is ignored, and a fresh left or right layout is
		// inflated on every call.
		if (info.to.equals(me.uid)) {
			view = mInflater.inflate(R.layout.chat_message_item_left, null);
			iconurl = friend.headIconUrl;
		} else {
			view = mInflater.inflate(R.layout.chat_message_item_right, null);
			iconurl = me.headIconUrl;
		}
		holder = new ViewHolder();
		holder.content = (TextView) view.findViewById(R.id.message_content);
		holder.content.setText(info.body);
		CharSequence text = holder.content.getText(); //对文本中链接进行处理
		// Links are rewritten only when the displayed text is Spannable; plain text is left as
		// set.
		if (text instanceof Spannable) { 
			int end = text.length(); 
			Spannable sp = (Spannable) holder.content.getText(); 
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class); 
			// The copy is stripped of all spans, and then each URLSpan's range gets a MyURLSpan
			// with the same URL. For example, a link over characters 5 to 20 becomes a MyURLSpan
			// over 5 to 20.
			SpannableStringBuilder style = new SpannableStringBuilder(text); 
			style.clearSpans();
			for (URLSpan url : urls) { 
				MyURLSpan myURLSpan = new MyURLSpan(url.getURL()); 
				style.setSpan(myURLSpan, sp.getSpanStart(url),sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE); 
			}
			holder.content.setText(style); 
		} 
		holder.img = (ImageView) view.findViewById(R.id.head_icon);
		// from must not be null; the sender id is compared literally with "admin".
		if (info.from.equals("admin")) {
			holder.img.setImageResource(R.drawable.im_avater_default);
		} else {
			ImageLoader.getInstance().displayImage(iconurl, holder.img, options);
		} 	
		return view;
	}

	public class ViewHolder {
		ImageView img;
		TextView content;
	}

	/**
	 * Opens its URL with ACTION_VIEW. FLAG_ACTIVITY_NEW_TASK lets mContext start the activity even
	 * when it is not an Activity.
	 */
	private class MyURLSpan extends ClickableSpan { 
		private String mSpan; 
		MyURLSpan(String span) {
			mSpan = span; 
		} 

		@Override
		public void onClick(View widget) {
			Intent intent = new Intent(Intent.ACTION_VIEW);  
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri content_url = Uri.parse(mSpan);
			intent.setData(content_url);  
			mContext.startActivity(intent);
		}
	}
}
