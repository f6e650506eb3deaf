/*
 * Shows a screen with two ways to pick an invitee. The system contact picker uses request code 0
 * and PickFriendActivity uses request code 1003, and both paths end in inviteFriendByUser. A
 * picked contact is reduced to one phone number by two content queries, then sent to the server
 * through RequestManager. The reply comes back as what=1 on the Handler built in onCreate, which
 * invites the returned uid when the result code is 0. A picked friend already carries a uid. The
 * dialog field is shown before each network step and closed by whichever callback ends that step.
 */
package com.lanrilix.android.businessexpert.activity.im;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.activity.BaseActivity;
import com.lanrilix.android.businessexpert.activity.MyApplication;
import com.lanrilix.android.businessexpert.entity.Team;
import com.lanrilix.android.businessexpert.entity.UserInfo;
import com.lanrilix.android.businessexpert.ui.ProgressDialog;
import com.lanrilix.android.businessexpert.ui.Toast;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.GetUserInfoByPhone;
import com.lanrilix.android.logic.imservice.Group;
import com.lanrilix.android.logic.imservice.MessageCallback;
import com.lanrilix.android.logic.imservice.socket.InviteTeamMemberPacket;

/**
 * Lets the user pick someone to invite into the Group passed as the "data" extra (a Team: IM type 5,
 * else type 3), either a phone contact (resolved to a user by phone number on the server) or an IM friend.
 */
public class MemberChoseActivity extends BaseActivity implements View.OnClickListener {

	private Group group;
    /**
     * Each path replaces this with a new dialog before its network step, and the handler or the
     * send callback dismisses whichever instance is current.
     */
    private ProgressDialog dialog;
    /**
     * Kept as a field so the handler can read the result code and the user once RequestManager
     * posts back.
     */
    private GetUserInfoByPhone request;
    private MyApplication application;
    
    /**
     * Built only when a group was passed; the contact path posts its lookup reply through it.
     */
    private Handler handler;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        application = (MyApplication) getApplication();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_member_type);
        group = (Group) getIntent().getSerializableExtra("data");
        if(group!=null)
        {
        	handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Read from the message's data bundle; any value other than 200 only closes
                    // the dialog.
                    int httpCode = msg.getData().getInt("httpCode");
                    // Dismissed before the result is checked, so every reply closes the spinner.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    switch (msg.what) {
                        case 1:
                            if (httpCode == 200) {
                                // 0 means the number matched a user and 1 means no user has it;
                                // any other code falls through with no message.
                                if (request.getResultCode() == 0) {
                                    UserInfo userInfo = request.getUserInfo();
                                    inviteFriendByUser(userInfo.uid);
                                } else if (request.getResultCode() == 1) {
                                    Toast.makeText(MemberChoseActivity.this, R.string.error_user_null,
                                            Toast.STYLE_WARNING).show();
                                }
                            }
                            break;
                    }
                }
            };
        }
    }

    private void inviteFriendByUser(String uid)
	{
		// The packet also carries the connection info and the current user from getMe.
		InviteTeamMemberPacket packet = new InviteTeamMemberPacket(
				application.getMessageService().getConnectionInfo(), uid, application.getMe(), group instanceof Team ? 5 : 3, group);
		// Each UI change in this callback goes through runOnUiThread, so the callback does not
		// have to arrive on the main thread.
		packet.excute(new MessageCallback() {
			@Override
			public void onMessageSend(com.lanrilix.android.logic.imservice.Message msg, int sendResult)
			{
				runOnUiThread(new Runnable() {
					public void run() 
					{
						if (dialog != null) {
		                    dialog.dismiss();
		                }
					}
				});
				// Only sendResult 0 shows a confirmation; any other result just leaves the
				// dismissed dialog.
				switch (sendResult) {
				case 0:
					runOnUiThread(new Runnable() {
						public void run() 
						{
							Toast.makeText(MemberChoseActivity.this, R.string.team_inviting_ok).show();
						}
					});
					break;
				}
			}
		});
	}
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.from_phone_contact:
                fromContact();
                break;
            case R.id.from_friend:
            	Intent i = new Intent(getApplicationContext(), PickFriendActivity.class);
                // Request code 1003 marks the friend pick in onActivityResult; the picker returns
                // the friend's uid in its "data" extra.
                startActivityForResult(i, 1003);
                break;
        }
    }

    public void fromContact() {
        Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        // Request code 0 marks the contact pick; the returned data URI points at the chosen
        // contact.
        startActivityForResult(i, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Nothing is handled without data or without RESULT_OK, so backing out of a picker does
        // nothing.
        if (data != null) {
            switch (resultCode) {
                case RESULT_OK:
                    switch (requestCode) {
                        case 0:
                            Uri contactData = data.getData();
                            // The contact row gives its _ID, then Phone rows are queried by
                            // CONTACT_ID. Only the first row's number is used, so a contact with
                            // several numbers is looked up by whichever comes first.
                            Cursor cursor = managedQuery(contactData, null, null, null, null);
                            cursor.moveToFirst();
                            ContentResolver reContentResolverol = getContentResolver();
                            String contactId = cursor.getString(cursor.getColumnIndex(
                                    ContactsContract.Contacts._ID));
                            Cursor phone = reContentResolverol.query(
                                    Phone.CONTENT_URI,
                                    null,
                                    Phone.CONTACT_ID + " = ?",
                                    new String[]{contactId},
                                    null);
                            phone.moveToFirst();
                            String phoneNumber = phone
                                    .getString(phone.getColumnIndex(Phone.NUMBER));
                            dialog = new ProgressDialog(MemberChoseActivity.this);
                            dialog.setMessage(getString(R.string.regist_ending));
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                            MyApplication application = (MyApplication) getApplication();
                            // Looks the number up under the current user's uid; the reply arrives
                            // as what=1 on handler.
                            request = new GetUserInfoByPhone(application.getMe().uid,
                                    phoneNumber);
                            RequestManager.sendRequest(application, request,
                                    handler.obtainMessage(1));
                            break;
                        case 1003:
                            // This path skips the lookup because the picker already returned a
                            // uid, and the send callback dismisses this dialog.
                            dialog = new ProgressDialog(MemberChoseActivity.this);
                            dialog.setMessage(getString(R.string.regist_ending));
                            dialog.setCancelable(false);
                            dialog.show();
                            inviteFriendByUser(data.getStringExtra("data"));
                            break;
                    }
                    break;
            }
        }
    }
}
