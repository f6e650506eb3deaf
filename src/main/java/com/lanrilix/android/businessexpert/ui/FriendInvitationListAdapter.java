/*
 * Binds a list of Invitation records to rows that show the inviter's head icon and name with an
 * accept button, and sends the matching accept request when that button is tapped. getView picks
 * the row layout and the accept request from info.type, then draws the button from
 * info.inviteStatus: 0 is pending and clickable, 1 is accepted and disabled. A successful reply
 * sets inviteStatus to 1 on the Invitation object itself, calls notifyDataSetChanged so the next
 * getView draws the accepted state, and announces the acceptance with a broadcast. The holder,
 * groupHolder and temp fields are overwritten on every getView call rather than kept per row.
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
import com.lanrilix.android.logic.http.impl.AcceptFriendInvitationRequest;
import com.lanrilix.android.logic.http.impl.AcceptGroupJoinRequest;
import com.lanrilix.android.logic.http.impl.AcceptTeamInvitationRequest;
import com.lanrilix.android.logic.http.impl.SendAcceptFriendInvitationRequest;
import com.lanrilix.android.logic.http.impl.SendAcceptGroupInvitationRequest;
import com.lanrilix.android.logic.imservice.Invitation;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for invitation rows. Type 7 gets the friend invitation layout, while types 12, 3 and 5
 * (team) get the group layout. Every call inflates a fresh row, so convertView is never reused.
 */
public class FriendInvitationListAdapter extends BaseAdapter{
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Starts empty, so getCount and addData work before any setDataList call.
	 */
	private List<Invitation> dataList=new ArrayList<Invitation>();
	private ViewHolder holder;
	private GroupViewHolder groupHolder;
	private Bitmap temp;
	/**
	 * Public flag read by getView: while it is true, new rows get no cached or downloaded head
	 * image and keep whatever the layout shows.
	 */
	public boolean isBusy=false;
	/**
	 * Sent as the own id in friend accept requests, set on the request only at tap time.
	 */
	private String myUid;

	public FriendInvitationListAdapter(Context context,String myId) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.myUid=myId;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}
	public void addData(Invitation info){
		dataList.add(info);
	}
	/**
	 * Keeps the caller's list object itself, not a copy, and calls no notifyDataSetChanged, so the
	 * list view only redraws once it is notified.
	 */
	public void setDataList(List<Invitation> list){
		dataList=list;
	}
	public void addData(List<Invitation> info){
		dataList.addAll(info);
	}
	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so item ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Invitation info = dataList.get(position);
		if (info.type==7) {
			convertView = mInflater.inflate(R.layout.invitation_item,
					null);
		} else if (info.type == 12||info.type==3||info.type==5) {
			convertView = mInflater.inflate(R.layout.group_invitation_item,
					null);
			groupHolder = new GroupViewHolder();
			groupHolder.img = (ImageView) convertView
					.findViewById(R.id.head_icon);
			// Head icon: the cache is tried first. On a miss, one ImageAsynTask is started per
			// Invitation, and userInfo.imageDownloaded is set straight away. Later rebinds of the
			// same record therefore start no second download, even if the first one fails, and
			// they only show the image once the cache returns it.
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
			// Only states 0 and 1 are drawn; any other value leaves the button and message as the
			// layout defines them, with no click listener.
			switch (info.inviteStatus) {
			case 0:
				groupHolder.status.setEnabled(true);
				// Only types 12, 3 and 5 reach this switch, so each pending group row gets its own
				// message prefix followed by info.extra2, and its own request.
				switch(info.type){
				case 12:
					groupHolder.message.setText(mContext.getString(R.string.im_invite_group_content)
							+ info.extra2);
		
					groupHolder.status.setText(mContext.getString(R.string.im_invite_idle));
					groupHolder.status
							.setBackgroundResource(R.drawable.im_converstaion_validate_agree);
					groupHolder.status.setOnClickListener(new View.OnClickListener() {
						// Built once when getView binds the row, from info.to, info.extra1 and
						// info.from, then reused for every tap on this listener.
						AcceptGroupJoinRequest request = new AcceptGroupJoinRequest(
								info.to, info.extra1, info.from);
						// Blocks repeat taps while a request is in flight. It is cleared on click
						// and set back at the start of any reply, whatever its HTTP code, so a
						// failed attempt can be tapped again.
						boolean canAdd = true;

						// Created inside getView on the UI thread, so the reply message is handled
						// on that thread and may touch views and show a Toast.
						Handler handler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								canAdd = true;
								int code = msg.getData().getInt(
										"httpCode");
								switch (msg.what) {
								case 1:
									// A non-200 reply does nothing but allow taps again; a 200
									// reply with a non-zero result code shows
									// error_allready_ingroup.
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
													Toast.LENGTH_SHORT).show();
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
					groupHolder.status
							.setBackgroundResource(R.drawable.im_converstaion_validate_agree);
					groupHolder.status.setOnClickListener(new View.OnClickListener() {
						// Same request type as type 12, but the third argument is info.to instead
						// of info.from.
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
											// No reply message is passed, so nothing here reacts
											// to this follow-up request's result; after it, two
											// broadcasts go out: GROUP_ACEPT_REQUEST with the
											// Invitation and GET_GROUP with no data.
											RequestManager.sendRequest(mContext,
													new SendAcceptGroupInvitationRequest(), null);
											mContext.sendBroadcast(intent);
											//广播
											mContext.sendBroadcast(new Intent("com.lanrilix.android.GET_GROUP"));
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
				case 5:// 团队邀请：joinTeam，成功后广播 TEAM_ACCEPT_TO（MainActivity 回复类型 11 并重新获取团队）
					groupHolder.message.setText(mContext.getString(R.string.team_invite_content) + info.extra2);
					groupHolder.status.setText(mContext.getString(R.string.im_invite_idle));
					groupHolder.status.setBackgroundResource(R.drawable.im_converstaion_validate_agree);
					groupHolder.status.setOnClickListener(new View.OnClickListener() {
						AcceptTeamInvitationRequest request = new AcceptTeamInvitationRequest(info.to, info.extra1, info.to, info.from);

						// Each tap sends the request again. The reply counts as success only with
						// HTTP 200 and result code 0, whatever msg.what is, and any other reply
						// leaves the row unchanged with no message.
						Handler handler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								if (msg.getData().getInt("httpCode") == 200 && request.getResultCode() == 0) {
									info.inviteStatus = 1;
									notifyDataSetChanged();
									Intent intent = new Intent("com.lanrilix.android.TEAM_ACCEPT_TO");
									intent.putExtra("data", info);
									mContext.sendBroadcast(intent);
								}
							}
						};

						@Override
						public void onClick(View v) {
							RequestManager.sendRequest(mContext, request, handler.obtainMessage(1));
						}
					});
					break;
				default:
					break;
				}
				
				
				break;
			// Accepted: the button is disabled, given the kongbai background and opaque grey text
			// (ARGB 0xFF808080), and labelled with im_invite_accepted.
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

		// Friend row path; head icon loading follows the same isBusy, cache-first and
		// one-download-per-record rule as the group branch above.
		holder = new ViewHolder();
		holder.img = (ImageView) convertView.findViewById(R.id.head_icon);
		if(!isBusy){
		temp=CacheManager.getInstance(mContext).readBitmapCache(info.userInfo.headIconUrl);
		if(temp==null){
			if(!info.userInfo.imageDownloaded){
				new ImageAsynTask(mContext,info.userInfo.headIconUrl,
						new TaskCallback() {

							@Override
							public void onTaskEnd(Object result) {
								if(result!=null&&result instanceof Bitmap)
								holder.img.setImageBitmap((Bitmap) result);
								
							}
						}).execute();
						info.userInfo.imageDownloaded=true;
			}
		}else{
			holder.img.setImageBitmap(temp);
		}
		}
		holder.name = (TextView) convertView.findViewById(R.id.name);
		holder.name.setText(info.userInfo.name);
		
		holder.status = (Button) convertView.findViewById(R.id.accept);
		switch (info.inviteStatus) {
		case 0:
			holder.status.setEnabled(true);
			holder.status.setText(mContext.getString(R.string.im_invite_idle));
			holder.status.setBackgroundResource(R.drawable.im_converstaion_validate_agree);
			holder.status.setOnClickListener(new View.OnClickListener() {
				// Created empty; the friend id (info.from) and the own id (myUid) are filled in at
				// tap time, just before sending.
				AcceptFriendInvitationRequest request = new AcceptFriendInvitationRequest();
				boolean canAdd = true;

				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						canAdd = true;
						int code = msg.getData().getInt(
								"httpCode");
						switch (msg.what) {
						case 1:
							// On HTTP 200 with result 0, the row is marked accepted and a
							// SendAcceptFriendInvitationRequest goes out with no reply handling.
							// INVITE_ACCEPT_TOFRIEND then carries only the inviter id, not the
							// whole Invitation. Any other result code shows friend_relation_exsit.
							if (code == 200) {
								if (request.getResultCode() == 0) {
									info.inviteStatus = 1;
									notifyDataSetChanged();
									Intent intent = new Intent(
											"com.lanrilix.android.INVITE_ACCEPT_TOFRIEND");
									intent.putExtra("data", info.from);
									RequestManager.sendRequest(mContext,
											new SendAcceptFriendInvitationRequest(),
											null);
									mContext.sendBroadcast(intent);
								} else {
									Toast.makeText(mContext,
											R.string.friend_relation_exsit,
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
						request.setFriendId(info.from);
						request.setMyId(myUid);
						RequestManager.sendRequest(mContext,
								request, handler.obtainMessage(1));
					}
				}
			});
			break;
		case 1:
			holder.status.setEnabled(false);
			holder.status.setBackgroundResource(R.drawable.kongbai);
			holder.status.setTextColor(0xFF808080);
			holder.status.setText(mContext.getString(R.string.im_invite_accepted));
			break;
		default:
			break;
		}

		return convertView;
	}

	/**
	 * These holders are not stored as view tags, so each getView looks every child view up again.
	 */
	public class ViewHolder {
		ImageView img;
		TextView name;
		Button status;
	}

	public class GroupViewHolder {
		ImageView img;
		TextView name;
		TextView message;
		Button status;
	}

}
