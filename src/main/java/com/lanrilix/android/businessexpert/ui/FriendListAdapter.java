/*
 * Adapter showing one row per Friend with head icon and name. Head icons go through
 * IMFriendAdapter.showHeadIcon, so caching and the one-download-per-Friend rule are shared with
 * that adapter.
 */
package com.lanrilix.android.businessexpert.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.logic.imservice.Friend;

import java.util.List;

/**
 * Lists friends with head icon and name (选择好友).
 */
public class FriendListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<Friend> dataList;

	public FriendListAdapter(Context context) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
	}

	public void setDataList(List<Friend> list) {
		// The list is kept by reference, not copied; call notifyDataSetChanged after changing it.
		dataList = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem and getView index the list without a null check. The list calls them only for
		// positions below getCount, which is 0 for a null list.
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Friend info = dataList.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.friend_list_item, parent, false);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.friend_list_head);
		IMFriendAdapter.showHeadIcon(mContext, info, img);
		TextView name = (TextView) convertView.findViewById(R.id.friend_list_name);
		name.setText(info.name);
		return convertView;
	}
}
