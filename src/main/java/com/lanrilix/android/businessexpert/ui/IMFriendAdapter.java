/*
 * Expandable list adapter with one group whose children are the friends in the given list. Child
 * rows show name and head icon. showHeadIcon, also used by FriendListAdapter, first tries
 * CacheManager's bitmap cache. Otherwise it shows the default avatar and starts one ImageAsynTask
 * per Friend, guarded by the friend's imageDownloaded flag. The row's tag holds the icon URL, so a
 * late result lands only on a view still waiting for that URL.
 */
package com.lanrilix.android.businessexpert.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.util.CacheManager;
import com.lanrilix.android.businessexpert.util.ImageAsynTask;
import com.lanrilix.android.businessexpert.util.TaskCallback;
import com.lanrilix.android.logic.imservice.Friend;

import java.util.ArrayList;
import java.util.List;

/**
 * Expandable list with one fixed header ("我的好友") whose children are the friends, like
 * IMGroupAdapter for groups.
 */
public class IMFriendAdapter extends BaseExpandableListAdapter {

	/**
	 * The only entry, so getGroupCount is 1 and every child method ignores groupPosition.
	 */
	private static final String[] groupsData = {"我的好友"};
	private Context mContext;
	private LayoutInflater mInflater;
	private List<Friend> friends;

	public IMFriendAdapter(Context context, List<Friend> collect) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		setFriendList(collect);
	}

	// A null list shows as an empty header.
	public void setFriendList(List<Friend> collect) {
		friends = collect != null ? collect : new ArrayList<Friend>();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return friends.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		Friend info = friends.get(childPosition);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.im_friend_item, parent, false);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.im_friend_head);
		showHeadIcon(mContext, info, img);
		TextView name = (TextView) convertView.findViewById(R.id.im_friend_name);
		name.setText(info.name);
		return convertView;
	}

	/**
	 * Shows the cached head icon, else the default one while a single download per friend runs.
	 */
	static void showHeadIcon(Context context, Friend info, final ImageView img) {
		final String url = info.headIconUrl;
		// The tag marks which URL this view currently wants; a recycled row overwrites it for its
		// new friend.
		img.setTag(url);
		Bitmap cached = CacheManager.getInstance(context).readBitmapCache(url);
		if (cached != null) {
			img.setImageBitmap(cached);
			return;
		}
		img.setImageResource(R.drawable.im_avater_default);
		// The flag is set before the task starts and is never cleared here. Whatever the outcome,
		// the same Friend object is not downloaded again.
		if (!info.imageDownloaded) {
			info.imageDownloaded = true;
			new ImageAsynTask(context, url, new TaskCallback() {

				@Override
				public void onTaskEnd(Object result) {
					// Ignores non-bitmap results and results for a view whose tag now holds
					// another URL; a null URL never matches.
					if (result instanceof Bitmap && url != null && url.equals(img.getTag())) {
						img.setImageBitmap((Bitmap) result);
					}
				}
			}).execute();
		}
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return friends.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupsData[groupPosition];
	}

	@Override
	public int getGroupCount() {
		return groupsData.length;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_im_sort_item, null);
		}
		TextView tv_im_group_item = (TextView) convertView.findViewById(R.id.tv_im_group_item);
		tv_im_group_item.setText(groupsData[groupPosition]);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
