/*
 * Shows one group's details and lets the user join, quit or dissolve it, depending on where the
 * screen was opened from and whether the user created the group. onCreate fills the views from the
 * Group passed in the intent, picks which bottom button to show, builds a handler and asks the
 * server for the creator's profile. Each server call is paired with a message code (2 for creator
 * info, 3 for quit, 4 for dissolve, 1 for a search reply), and the handler reads that request's
 * stored field to decide the outcome. Quit and dissolve share the canOperate flag so only one runs
 * at a time, while joining goes through a socket packet callback instead of the handler.
 */
package com.lanrilix.android.businessexpert.activity.im;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.activity.BaseActivity;
import com.lanrilix.android.businessexpert.activity.EditGroupContentActivity;
import com.lanrilix.android.businessexpert.activity.MyApplication;
import com.lanrilix.android.businessexpert.entity.UserInfo;
import com.lanrilix.android.businessexpert.ui.AlertDialog;
import com.lanrilix.android.businessexpert.ui.ProgressDialog;
import com.lanrilix.android.businessexpert.ui.Toast;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.DismissGroupRequest;
import com.lanrilix.android.logic.http.impl.GetUserInfoById;
import com.lanrilix.android.logic.http.impl.QuitGroupRequest;
import com.lanrilix.android.logic.http.impl.SearchGroupRequest;
import com.lanrilix.android.logic.imservice.Group;
import com.lanrilix.android.logic.imservice.MessageCallback;
import com.lanrilix.android.logic.imservice.socket.RequestJoinGroupPacket;

import java.util.ArrayList;
import java.util.List;

public class ViewGroupActivity extends BaseActivity implements View.OnClickListener{
    private RelativeLayout id_group_member;
    private RelativeLayout id_modify_group_remark;

    /**
     * Set from the from extra; true means the user is already a member, so join is hidden and quit
     * or dissolve is offered.
     */
    private boolean fromMyGroup = false;

	private TextView name;
	private TextView remark;
	private TextView creator;
	private TextView pid;
	private TextView count;
	private TextView editHint;

	private Group group;
	
	private SearchGroupRequest request;
	private GetUserInfoById userInfoById; 
	private QuitGroupRequest quitGroupRequest;
	private DismissGroupRequest groupRequest;
	private ProgressDialog dialog;
	private Handler handler;

	private MyApplication application;

	/**
	 * Cleared when a quit or dissolve request is sent and set again by handler codes 3 and 4
	 * whatever the outcome, so a second confirmation cannot send a duplicate request while one is
	 * pending.
	 */
	boolean canOperate = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (MyApplication) getApplication();
		setContentView(R.layout.activity_im_view_group);
		
		fromMyGroup = getIntent().getBooleanExtra("from", false);
		
		// Every later step reads fields of this group, so the launching intent must carry it under
		// the data extra.
		group = (Group) getIntent().getSerializableExtra("data");

        View view = findViewById(R.id.submit);
        Button exit = (Button) findViewById(R.id.exit);
		if (fromMyGroup) {
            view.setVisibility(View.GONE);
            exit.setVisibility(View.VISIBLE);
            // The creator gets a dissolve button and any other member a quit button; both ask for
            // confirmation first.
            if (group.createUid.equals(application.getMe().uid)) {
                exit.setText(R.string.im_group_dismiss_group);
                exit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissGroup();
                    }
                });
            } else {
                exit.setText(R.string.logout);
                exit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logout();
                    }
                });
            }
        } else {
            view.setVisibility(View.VISIBLE);
            exit.setVisibility(View.GONE);
        }

		name = (TextView) findViewById(R.id.group_name);
		remark = (TextView) findViewById(R.id.group_remark);
        editHint = (TextView) findViewById(R.id.edit_hint);
		creator = (TextView) findViewById(R.id.group_creator);
		count = (TextView) findViewById(R.id.count);

        id_group_member = (RelativeLayout) findViewById(R.id.id_group_member);
        id_group_member.setOnClickListener(this);

        id_modify_group_remark = (RelativeLayout) findViewById(R.id.id_modify_group_remark);
        id_modify_group_remark.setOnClickListener(this);

		count.setText(group.count + "人");
		name.setText(group.name);
		remark.setText(group.remark);
		pid = (TextView)findViewById(R.id.cat);
		// pid is used as an index into the jobs array, so it must lie between 0 and that array's
		// length minus one.
		pid.setText(getResources().getStringArray(R.array.jobs)[group.pid]);
		
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				int httpCode = msg.getData().getInt("httpCode");
				// The progress dialog exists only after submit, and the creator-info reply from
				// onCreate can arrive before that, hence the null check.
				if (dialog != null) {
					dialog.dismiss();
				}

				switch (msg.what) {
				case 1:
					if (httpCode == 200) {
						if (request.getResultCode() == 0) {
							ArrayList<Group> groups = (ArrayList<Group>) request.getGroups();
							Intent intent = new Intent(getApplicationContext(), GroupSearchResultActivity.class);
							intent.putExtra("data", groups);
							startActivity(intent);
							ViewGroupActivity.this.finish();
						} else if (request.getResultCode() == 1) {
                            Toast.makeText(ViewGroupActivity.this, R.string.error_group_null, Toast.STYLE_WARNING).show();
						}
					}
					break;
				case 2:
					// On any other status or result code the creator field keeps whatever the
					// layout set.
					if (httpCode == 200 && userInfoById.getResultCode() == 0) {
						UserInfo info = userInfoById.getUserInfo();
						creator.setText(info.name);
					}
					break;
				case 3:
					// Re-enabled before the result is checked so the user can retry after a
					// failure.
					canOperate = true;
					if(httpCode ==200){
	        			if(quitGroupRequest.getResultCode() == 0){
	        				// Only the first group whose uid matches is dropped: the break after
	        				// remove stops the for-each loop, which would otherwise risk a
	        				// ConcurrentModificationException on its next step over the changed
	        				// list.
	        				List<Group> groups = application.getMessageService().getChatManager().getGroups();
	        				for(Group group:groups){
	        					if(group.uid.equals(quitGroupRequest.getGroupId())){
	        						application.getMessageService().getChatManager().removeConversationByUids(1, group.uid);
	        						sendBroadcast(new Intent("com.lanrilix.android.REFRESH_GROUP"));
	        						groups.remove(group);
	        						break;
	        					}
	        				}
	        				// The success broadcast is sent even when no matching group was found
	        				// locally.
	        				sendBroadcast(new Intent("com.lanrilix.android.ACTION_LOGOUT_GROUP_SUCCESS"));
	        				ViewGroupActivity.this.finish();
	        			}else{
                            Toast.makeText(ViewGroupActivity.this, R.string.internal_process_exception, Toast.STYLE_ERROR).show();
	        			}
	        	    }else{
                        Toast.makeText(ViewGroupActivity.this, R.string.network_error500, Toast.STYLE_ERROR).show();
	        	    }
	        		break;
				// Same flow as code 3 for a dissolved group, differing only in the request read
				// and the broadcast action.
				case 4:
					canOperate = true;
					if(httpCode ==200){
	        			if(groupRequest.getResultCode() == 0){
	        				List<Group> groups = application.getMessageService().getChatManager().getGroups();
	        				for(Group group:groups){
	        					if(group.uid.equals(groupRequest.getGroupId())){
	        						application.getMessageService().getChatManager().removeConversationByUids(1, group.uid);
	        						sendBroadcast(new Intent("com.lanrilix.android.REFRESH_GROUP"));
	        						groups.remove(group);
	        						break;
	        					}
	        				}
	        				sendBroadcast(new Intent("com.lanrilix.android.ACTION_DISSOLVE_GROUP_SUCCESS"));
	        				ViewGroupActivity.this.finish();
	        			}else{
                            Toast.makeText(ViewGroupActivity.this, R.string.internal_process_exception, Toast.STYLE_ERROR).show();
	        			}
	        	    }else{
                        Toast.makeText(ViewGroupActivity.this, R.string.network_error500, Toast.STYLE_ERROR).show();
	        	    }
				}
			}
			
		};
		// The request is stored in userInfoById as it is sent, so case 2 can read its result; the
		// handler must exist first because its message carries the reply.
		RequestManager.sendRequest(application, userInfoById = new GetUserInfoById(application.getMe().uid, group.createUid), handler.obtainMessage(2));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a successful return from the remark editor, launched with request code 1003 in
		// onClick, updates the shown remark from its data extra.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 1003:
				remark.setText(data.getStringExtra("data"));
                Toast.makeText(this, R.string.mod_ok).show();
				break;
			}
			break;
		}
	}

    /**
     * Builds a yes/no dialog; yes sends a quit request answered by handler code 3, guarded by
     * canOperate.
     */
    public void logout() {
        final AlertDialog alertDialog = new AlertDialog(this);
        alertDialog.setTitle(R.string.logout);
        alertDialog.setMessage(R.string.is_logout_this_group);
        alertDialog.setPositiveButton(getString(R.string.yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if(canOperate){
                    canOperate = false;
                    Toast.makeText(ViewGroupActivity.this, R.string.im_excuting, Toast.STYLE_WARNING).show();
                    quitGroupRequest = new QuitGroupRequest(application.getMe().uid, group.uid);
                    RequestManager.sendRequest(getApplicationContext(), quitGroupRequest,handler.obtainMessage(3));
                }
            }
        });
        alertDialog.setNegativeButton(getString(R.string.no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Mirrors logout but sends a dissolve request answered by handler code 4.
     */
    public void dismissGroup() {
        final AlertDialog alertDialog = new AlertDialog(this);
        alertDialog.setTitle(R.string.logout);
        alertDialog.setMessage(R.string.is_dismiss_this_group);
        alertDialog.setPositiveButton(getString(R.string.yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if(canOperate){
                    canOperate = false;
                    Toast.makeText(ViewGroupActivity.this, R.string.im_excuting, Toast.STYLE_WARNING).show();
                    groupRequest = new DismissGroupRequest(application.getMe().uid, group.uid);
                    RequestManager.sendRequest(getApplicationContext(), groupRequest,handler.obtainMessage(4));
                }
            }
        });
        alertDialog.setNegativeButton(getString(R.string.no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

	public void submit(View view) {
		// A creator cannot ask to join their own group, so only other users send the join packet.
		if (group.createUid.equals(application.getMe().uid)) {
            Toast.makeText(this, R.string.im_can_not_join_group, Toast.STYLE_WARNING).show();
		} else {
			dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.im_search_group_requesting));
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			RequestJoinGroupPacket packet = new RequestJoinGroupPacket(application.getMessageService().getConnectionInfo(), group.createUid, application.getMe(), 12, group);
			// The callback may run off the main thread, so dialog and activity changes are posted
			// with runOnUiThread.
			packet.excute(new MessageCallback() {
                @Override
				public void onMessageSend(com.lanrilix.android.logic.imservice.Message message, int code) {
					runOnUiThread(new Runnable() {
						public void run() {
							dialog.dismiss();
						}
					});
					// Only code 0 counts as sent: it broadcasts the join action and closes the
					// screen; any other code just leaves the screen open with the dialog gone.
					switch (code) {
					case 0:
						ViewGroupActivity.this.runOnUiThread(new Runnable() {
							public void run(){
								Intent intent = new Intent("com.lanrilix.android.GO_FOR_JOIN_GROUP_SUCCESS");
								sendBroadcast(intent);
								ViewGroupActivity.this.finish();
							}
						});
						break;
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.id_modify_group_remark:
                // Only the creator may edit the remark; the editor gets the data extra 2 and the
                // group id, and its result returns through onActivityResult with code 1003.
                if (group.createUid.equals(application.getMe().uid)) {
                    Intent editGroup = new Intent(getApplicationContext(), EditGroupContentActivity.class);
                    editGroup.putExtra("data", 2);
                    editGroup.putExtra("groupId", group.uid);
                    startActivityForResult(editGroup, 1003);
                } else {
                    Toast.makeText(this, R.string.im_can_not_modify_group_remark, Toast.STYLE_WARNING).show();
                }
                break;
            case R.id.id_group_member:
                // The member list receives the whole Group object under the data extra.
                Intent member = new Intent(getApplicationContext(), GroupMemberListActivity.class);
                member.putExtra("data", group);
                startActivity(member);
                break;
        }
	}
}
