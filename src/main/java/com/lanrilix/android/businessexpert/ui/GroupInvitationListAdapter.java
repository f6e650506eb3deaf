/*
 * Lists group invitations, each showing the inviter's head icon, name, a message and an accept
 * button, and sends an AcceptGroupJoinRequest when the button is tapped. Each getView inflates a
 * fresh group_invitation_item row and loads the head icon from CacheManager, or with a single
 * ImageAsynTask per record. It then draws the button from inviteStatus: 0 is pending and
 * clickable, 1 is accepted and disabled. Types 12 and 3 get their own message and request
 * arguments; pending rows of any other type keep the layout's text and get no listener. A
 * successful reply marks the Invitation accepted in place, and notifyDataSetChanged redraws the
 * list.
 */
package com.lanrilix.android.businessexpert.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.util.CacheManager;
import com.lanrilix.android.businessexpert.util.ImageAsynTask;
import com.lanrilix.android.businessexpert.util.TaskCallback;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.AcceptGroupJoinRequest;
import com.lanrilix.android.logic.imservice.Invitation;

import java.util.ArrayList;
import java.util.List;

public class GroupInvitationListAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Starts empty, so getCount and addData work before any setDataList call; setDataList swaps in
	 * the caller's list object itself.
	 */
	private List<Invitation> dataList=new ArrayList<Invitation>();
	private GroupViewHolder groupHolder;
	private Bitmap temp;
	/**
	 * Public flag: while it is true, getView sets no head image on new rows.
	 */
	public boolean isBusy=false;

	public GroupInvitationListAdapter(Context context) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return dataList.size();
	}
	public void addData(Invitation info){
		dataList.add(info);
	}
	public void setDataList(List<Invitation> list){
		dataList=list;
	}
	public void addData(List<Invitation> info){
		dataList.addAll(info);
	}
	public Object getItem(int position) {
		return dataList.get(position);
	}

	/**
	 * Every row reports id 0.
	 */
	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final Invitation info = dataList.get(position);
		// A new row is inflated on every call, and convertView is overwritten before it is read.
		convertView = mInflater.inflate(R.layout.group_invitation_item,
					null);
			groupHolder = new GroupViewHolder();
			groupHolder.img = (ImageView) convertView
					.findViewById(R.id.head_icon);
			// Cache first. On a miss, the download starts only if userInfo.imageDownloaded is
			// false, and the flag is set at once, so a record never triggers a second download,
			// even after a failed one.
			if(!isBusy){
			temp=CacheManager.getInstance(mContext).readBitmapCache(info.userInfo.headIconUrl);
			if(temp==null){
				if(!info.userInfo.imageDownloaded){
					new ImageAsynTask(mContext,info.userInfo.headIconUrl,
							new TaskCallback() {
	
								@Override
								public void onTaskEnd(Object result) {
									if(result!=null&&result instanceof Bitmap)
									groupHolder.img.setImageBitmap((Bitmap) result);
									
								}
							}).execute();
							info.userInfo.imageDownloaded=true;
				}
			}else{
				groupHolder.img.setImageBitmap(temp);
			}
			}
			groupHolder.name = (TextView) convertView.findViewById(R.id.name);
			groupHolder.name.setText(info.userInfo.name);
			
			groupHolder.message = (TextView) convertView
					.findViewById(R.id.message);

			groupHolder.status = (Button) convertView.findViewById(R.id.accept);
			// States other than 0 and 1 leave the button as inflated, with no listener.
			switch (info.inviteStatus) {
			case 0:
				groupHolder.status.setEnabled(true);
				switch(info.type){
				case 12:
					groupHolder.message.setText(mContext.getString(R.string.im_invite_group_content)
							+ info.extra2);
					groupHolder.status.setText(mContext.getString(R.string.im_invite_idle));
					groupHolder.status.setOnClickListener(new View.OnClickListener() {
						// Built once per bound row from info.to, info.extra1 and info.from, and
						// reused on every tap.
						AcceptGroupJoinRequest request = new AcceptGroupJoinRequest(
								info.to, info.extra1, info.from);
						// Cleared on tap and set back when any reply arrives, whatever its HTTP
						// code, so only one request is in flight per row at a time and a failure
						// can be retried.
						boolean canAdd = true;

						// Created on the UI thread during getView, so replies are handled there
						// and can change views and show a Toast.
						Handler handler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								canAdd = true;
								int code = msg.getData().getInt(
										"httpCode");
								switch (msg.what) {
								case 1:
									// A non-200 reply only allows taps again; a 200 reply with a
									// non-zero result code shows error_allready_ingroup.
									if (code == 200) {
										if (request.getResultCode() == 0) {
											info.inviteStatus = 1;
											notifyDataSetChanged();
											Intent intent = new Intent(
													"com.lanrilix.android.GROUP_ACEPT_REQUEST");
											intent.putExtra("data", info);
											mContext.sendBroadcast(intent);
										} else {
											Toast.makeText(
													mContext,
													mContext
															.getString(R.string.error_allready_ingroup),
													Toast.LENGTH_LONG).show();
										}
									}
									break;
								default:
									break;
								}
							}
						};

						@Override
						public void onClick(View v) {
							if (canAdd) {
								canAdd = false;
								RequestManager.sendRequest(mContext, request,
										handler.obtainMessage(1));
							}
						}
					});
					break;
				case 3:
					groupHolder.message.setText(mContext.getString(R.string.im_invite_group_content2)
							+ info.extra2);
					groupHolder.status.setText(mContext.getString(R.string.im_group_invite_idle));
					groupHolder.status.setOnClickListener(new View.OnClickListener() {
						// Unlike type 12, the third argument is info.to rather than info.from.
						AcceptGroupJoinRequest request = new AcceptGroupJoinRequest(
								info.to, info.extra1, info.to);
						boolean canAdd = true;

						Handler handler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								canAdd = true;
								int code = msg.getData().getInt(
										"httpCode");
								switch (msg.what) {
								case 1:
									if (code == 200) {
										if (request.getResultCode() == 0) {
											info.inviteStatus = 1;
											notifyDataSetChanged();
											Intent intent = new Intent(
													"com.lanrilix.android.GROUP_ACEPT_REQUEST");
											intent.putExtra("data", info);
											// After GROUP_ACEPT_REQUEST with the Invitation, a
											// second GET_GROUP broadcast with no data follows.
											mContext.sendBroadcast(intent);
											//广播
											mContext.sendBroadcast(new Intent("com.lanrilix.android.GET_GROUP"));
										} else {
											Toast.makeText(
													mContext,
													mContext.getString(R.string.error_allready_ingroup),
													Toast.LENGTH_LONG).show();
										}
									}
									break;
								default:
									break;
								}
							}
						};

						@Override
						public void onClick(View v) {
							if (canAdd) {
								canAdd = false;
								RequestManager.sendRequest(mContext, request,
										handler.obtainMessage(1));
							}
						}
					});
					break;
				default:
					break;
				}
				
				
				break;
			// Accepted rows get a disabled button with the kongbai background, opaque grey text
			// (0xFF808080) and the accepted label; the message view keeps the layout's text.
			case 1:
				groupHolder.status.setEnabled(false);
				groupHolder.status.setBackgroundResource(R.drawable.kongbai);
				groupHolder.status.setTextColor(0xFF808080);
				groupHolder.status.setText(mContext.getString(R.string.im_invite_accepted));
				break;
			default:
				break;
			}
		
		return convertView;
	}

	/**
	 * Not stored as a view tag; a fresh holder is filled on every getView.
	 */
	public class GroupViewHolder {
		ImageView img;
		TextView name;
		TextView message;
		Button status;
	}

}
