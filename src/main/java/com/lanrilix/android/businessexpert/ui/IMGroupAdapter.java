/*
 * Feeds an expandable list with a single fixed heading whose children are the user's chat groups.
 * Each child row shows a group avatar, the group name and its member count. Heading texts come
 * from the static groupsData array, and child lists come from itemLists, whose only entry is the
 * same list object held in group1. The methods that change the groups keep that link intact, so
 * additions made through addGroup show up under the heading without rebuilding itemLists.
 */
package com.lanrilix.android.businessexpert.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.logic.imservice.Group;

import java.util.ArrayList;
import java.util.List;

public class IMGroupAdapter extends BaseExpandableListAdapter {
	
	private Context mContext;
	private LayoutInflater mInflater;// 解析器
	private ViewHolder holder;
	/**
	 * There is one heading, so getGroupCount returns 1 and the only valid groupPosition is 0.
	 */
	private static final String[] groupsData = {"我的交流群"};
	private List<String> groups;
	private List<Group> group1;
	private List<List<Group>> itemLists = new ArrayList<List<Group>>();
	public boolean isBusy = false;
	private String myId;
	
	/**
	 * collect is kept by reference, not copied, so addGroup and clear change the caller's list as
	 * well. It must be non-null because getChildrenCount calls size on it.
	 */
	public IMGroupAdapter(Context context,List<Group> collect,
			String myId){
		groups = new ArrayList<String>();
		mContext = context;
		
		mInflater = LayoutInflater.from(context);
		group1 = collect;
		this.myId = myId;
		
		init();
	}
	
	private void init() {
		for (int i = 0; i < groupsData.length; i++) {
			groups.add(groupsData[i]);
		}
		itemLists.add(group1);
	}
	
	public void addGroup(Group info) {
		if (info != null)
			group1.add(info);
	}

	public void addGroup(List<Group> info) {
		if (info != null)
			group1.addAll(info);
	}
	
	/**
	 * Rebuilds itemLists so its single entry points at the new list; without this step, children
	 * would still come from the old list.
	 */
	public void setGroupList(List<Group> collect) {
		group1 = collect;
		itemLists.clear();
		itemLists.add(group1);
	}

	/**
	 * 强制清空数据
	 */
	public void clear() {
		// Empties the list in place and then re-links it, so the caller's list is emptied too.
		group1.clear();
		itemLists.clear();
		itemLists.add(group1);
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return itemLists.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are plain positions, which hasStableIds declares stable.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		Group info = itemLists.get(groupPosition).get(childPosition);
	
		// A recycled row is reused when one is offered; only its child views are looked up again.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_im_group_item,
					null);
		}

		holder = new ViewHolder();
		holder.img = (ImageView) convertView.findViewById(R.id.head_icon);
		// Prefixing "" turns a null myId into the text "null" before it is compared with the
		// creator id. Both branches set the same default group image.
		if((""+myId).equals(info.createUid)){
			holder.img.setImageResource(R.drawable.im_avater_group_default);
		}else{
			holder.img.setImageResource(R.drawable.im_avater_group_default);
		}

		holder.name = (TextView) convertView.findViewById(R.id.name);
		holder.name.setText(info.name);
		holder.count = (TextView) convertView.findViewById(R.id.count);
		// The count is joined with a localized suffix. For example, a count of 12 becomes "12"
		// followed by the im_group_count string.
		holder.count.setText(info.count+mContext.getString(R.string.im_group_count));

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return itemLists.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater
					.from(mContext);
			convertView = inflater.inflate(
					R.layout.activity_im_sort_item,
					null);
		}

		String name = groups.get(groupPosition);

		TextView tv_im_group_item = (TextView) convertView
				.findViewById(R.id.tv_im_group_item);
		tv_im_group_item.setText(name);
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

	/**
	 * 复用
	 * 
	 * */
	public static final class ViewHolder {
		ImageView img;
		TextView name;
		TextView count;
	}
}
