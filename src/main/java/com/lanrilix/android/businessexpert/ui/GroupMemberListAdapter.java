/*
 * Shows a group's members, each row with a round avatar, name and remark, and lets the group's
 * creator remove other members. The caller supplies the member list through setDataList. The
 * constructor leaves that list null, so getCount reports zero until it is set, while clear and
 * both addData methods need it set first. A confirmed kick sends an HTTP request through
 * RequestManager and a KickMemberFromGroupPacket over the messaging connection held by
 * MyApplication, then drops the row locally and refreshes the list.
 */
package com.lanrilix.android.businessexpert.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.activity.MyApplication;
import com.lanrilix.android.businessexpert.entity.UserInfo;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.KickPersopnFromGroupRequest;
import com.lanrilix.android.logic.imservice.Friend;
import com.lanrilix.android.logic.imservice.socket.KickMemberFromGroupPacket;

import java.util.List;

public class GroupMemberListAdapter extends BaseAdapter {
	private List<UserInfo> dataList;// 数据源
	private LayoutInflater mInflater;// 解析器
	private Bitmap temp;
	private ViewHolder holder;
	private Context mContext;
	DisplayImageOptions options;
	public boolean isBusy = false;
	private String myId;
	private MyApplication application;
	private String groupId;
	private boolean createdFromMe = false;

	/**
	 * createdFromMe decides whether kick buttons can appear at all. myId and groupId go into every
	 * kick. application supplies the connection info and the current user for the socket packet.
	 */
	public GroupMemberListAdapter(MyApplication application,
			String myId, String groupId, boolean createdFromMe, Context context) {
		this.application = application;
		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.myId = myId;
		this.groupId = groupId;
		this.createdFromMe = createdFromMe;
		// Avatars show the default image while loading, for an empty URL and on failure. They are
		// cached on disk but not in memory, decoded as RGB_565 (2 bytes per pixel instead of 4),
		// and drawn with a 300 px corner radius.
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

	public void clear() {
		dataList.clear();
	}

	public void setDataList(List<UserInfo> infos) {
		dataList = infos;
	}

	/**
	 * Adds to the same list object passed to setDataList, so the caller's list changes too; a null
	 * argument is ignored.
	 */
	public void addData(Friend info) {
		if (info != null)
			dataList.add(info);
	}

	public void addData(List<Friend> info) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final UserInfo info = dataList.get(position);
		// A fresh row is inflated for every position and convertView is not reused, so each row's
		// holder and click listener are built from scratch.
		convertView = mInflater.inflate(R.layout.group_member_list_item, null);
		holder = new ViewHolder();
		holder.img = (ImageView) convertView.findViewById(R.id.head_icon);
		ImageLoader.getInstance().displayImage(info.headIconUrl, holder.img,
				options);

		holder.name = (TextView) convertView.findViewById(R.id.name);
		holder.message = (TextView) convertView.findViewById(R.id.message);
		holder.name.setText(info.name);
		holder.message.setText(info.remark);
		
		holder.kick = (Button) convertView.findViewById(R.id.kick);
		// The kick button shows only when the current user created the group and the row is
		// someone else. It is hidden for the row whose uid equals myId and for every row when
		// createdFromMe is false. info.uid must be non-null here.
		if (createdFromMe) {
			// 创建的群
			if (info.uid.equals(myId)) {
				// 自己为群主
				holder.kick.setVisibility(View.GONE);
			} else {
				// 其他
				// 显示踢出按钮
				holder.kick.setVisibility(View.VISIBLE);
			}
		} else {
			// 不是自己创建的群
			holder.kick.setVisibility(View.GONE);
		}
		
		// The listener captures this row's member and position and asks for confirmation first;
		// choosing "no" only dismisses the dialog.
		holder.kick.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(mContext)
						.setTitle(R.string.tip)
						.setMessage(R.string.im_delete_this_group_member)
						.setPositiveButton(R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// The removal is reported twice: once as an HTTP request
										// to the server and once as a packet on the live messaging
										// connection, both carrying the kicked uid and the group
										// id.
										KickPersopnFromGroupRequest request = new KickPersopnFromGroupRequest(
												myId, groupId, info.uid);
										RequestManager.sendRequest(
												mContext, request, null);
										KickMemberFromGroupPacket packet = new KickMemberFromGroupPacket(
												application
														.getMessageService()
														.getConnectionInfo(),
												info.uid,
												application.getMe(),
												groupId);
										packet.excute(null);
										// The row is removed locally right after both sends,
										// without waiting for a reply. For example, kicking
										// position 2 of 5 leaves 4 rows, and the rows that were at
										// 3 and 4 move to 2 and 3 once notifyDataSetChanged
										// redraws the list.
										dataList.remove(position);
										GroupMemberListAdapter.this.notifyDataSetChanged();
									}
								}).setNegativeButton(R.string.no, null).show();
			}
		});
		
		return convertView;
	}

	/**
	 * Holds one row's views; getView makes a new instance on each call and stores it in the shared
	 * holder field.
	 */
	public class ViewHolder {
		ImageView img;
		TextView name;
		TextView message;
		Button kick;
	}

}
