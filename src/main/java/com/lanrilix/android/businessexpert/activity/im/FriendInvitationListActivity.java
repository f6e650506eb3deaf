/*
 * Shows the friend-request invitations held by the chat manager in a list, marking each one read
 * as it is copied into the adapter's list, and shows a hint instead when there are none.
 */
package com.lanrilix.android.businessexpert.activity.im;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.activity.BaseActivity;
import com.lanrilix.android.businessexpert.activity.MyApplication;
import com.lanrilix.android.businessexpert.ui.FriendInvitationListAdapter;
import com.lanrilix.android.logic.imservice.Invitation;
import com.lanrilix.android.logic.imservice.MessageService;

import java.util.ArrayList;
import java.util.List;

public class FriendInvitationListActivity extends BaseActivity {
	private MyApplication application;
	private ListView listView;
	private FriendInvitationListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The application is read before super.onCreate; this only needs getApplication, which
		// already works at that point.
		this.application = (MyApplication) this.getApplication();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_im_invitation);
		listView = (ListView) findViewById(R.id.invitation_list_view);
		adapter = new FriendInvitationListAdapter(this.getApplicationContext(),
				this.application.getMe().uid);
		listView.setAdapter(adapter);
		MyApplication application = (MyApplication) this.getApplication();
		MessageService service = application.getMessageService();
		List<Invitation> invitations = service.getChatManager()
				.getInvitatios();
		// The adapter gets a separate list, so later changes to the chat manager's list do not
		// reach it.
		List<Invitation> fInvitations = new ArrayList<>();
		for (Invitation invitation : invitations) {
			fInvitations.add(invitation);
			invitation.status = 1;// 已读
		}
		TextView hinTextView = (TextView) FriendInvitationListActivity.this
				.findViewById(R.id.no_invitation_hint);
		adapter.setDataList(fInvitations);
		adapter.notifyDataSetChanged();

		// Checked after the data is set, so the hint matches the copied list.
		if (adapter.getCount() == 0) {
			hinTextView.setVisibility(View.VISIBLE);
		} else {
			hinTextView.setVisibility(View.GONE);
		}

	}

	@Override
	public void onBack(View view) {
		this.finish();
	}
}
