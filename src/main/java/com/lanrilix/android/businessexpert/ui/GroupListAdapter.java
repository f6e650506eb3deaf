/*
 * Shows a list of Group entries as rows with a default group avatar, the group name and info.count
 * followed by the im_group_count text, reusing recycled row views.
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
import com.lanrilix.android.logic.imservice.Group;

import java.util.List;

public class GroupListAdapter extends BaseAdapter{

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Null until setDataList is called; getCount treats null as empty, but clear and both addData
	 * methods need a list set first.
	 */
	private List<Group> dataList;
	private ViewHolder holder;
	public boolean isBusy=false;
	private String myId;

	public GroupListAdapter(Context context,String myid) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.myId=myid;
	}

	@Override
	public int getCount() {
		return dataList==null?0:dataList.size();
	}
	public void clear(){
		dataList.clear();
	}
	public void setDataList(List<Group> list){
		dataList=list;
	}
	public void addData(Group info){
		// A null group or a null list is ignored.
		if(info!=null)
		dataList.add(info);
	}
	public void addData(List<Group> info){
		if(info!=null)
		dataList.addAll(info);
	}

	public Object getItem(int position) {
		return dataList.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Group info = dataList.get(position);
		if (convertView == null){
			convertView = mInflater.inflate(R.layout.group_list_item,
					null);
		}
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.head_icon);
			// Both branches set the same avatar, so matching createUid changes nothing on screen;
			// the ""+ prefix turns a null myId into the string "null" instead of throwing.
			if((""+myId).equals(info.createUid)){
				holder.img.setImageResource(R.drawable.im_avater_group_default);
			}else{
				holder.img.setImageResource(R.drawable.im_avater_group_default);
			}
			
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.name.setText(info.name);
			
			holder.count = (TextView) convertView.findViewById(R.id.count);
			// Example: a count of 5 shows as 5 followed directly by the im_group_count text, with
			// no space added.
			holder.count.setText(info.count+mContext.getString(R.string.im_group_count));
		
		return convertView;
	}

	public class ViewHolder {
		ImageView img;
		TextView name;
		TextView count;
	}

}
