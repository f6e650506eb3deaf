/*
 * Lists the user's group invitations. onCreate keeps only the chat manager's invitations of types
 * 12 and 3 and sets each kept invitation's status to 1 as it collects it. When none are left, a
 * hint is shown in place of the list.
 */
package com.lanrilix.android.businessexpert.activity.im;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.activity.BaseActivity;
import com.lanrilix.android.businessexpert.activity.MyApplication;
import com.lanrilix.android.businessexpert.ui.GroupInvitationListAdapter;
import com.lanrilix.android.logic.imservice.Invitation;
import com.lanrilix.android.logic.imservice.MessageService;

import java.util.ArrayList;
import java.util.List;

public class GroupInvitationListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ListView listView;
	private MyApplication application;
	private GroupInvitationListAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		application=(MyApplication) getApplication();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_im_group_invitation);
		listView=(ListView) findViewById(R.id.invitation_list_view);
		adapter=new GroupInvitationListAdapter(getApplicationContext());
		listView.setAdapter(adapter);
		MyApplication application=(MyApplication) getApplication();
		MessageService service=application.getMessageService();
		List<Invitation> invitations=service.getChatManager().getInvitatios();
		List<Invitation> gInvitations=new ArrayList<Invitation>();
		// keep only group invitations and mark them as read
		for(Invitation invitation:invitations){
			if(invitation.type==12 ||
					invitation.type==3){
				gInvitations.add(invitation);
				// GroupListActivity counts invitations of these types with status 0 for its badge,
				// so setting status to 1 here marks them as seen there.
				invitation.status=1;
			} 
		}
		adapter.setDataList(gInvitations);
		adapter.notifyDataSetChanged();
		
		TextView hinTextView=(TextView) findViewById(R.id.no_invitation_hint);
		// With zero group invitations the hint is shown; otherwise it is removed from the layout
		// with GONE.
		if(adapter.getCount() == 0)
			hinTextView.setVisibility(View.VISIBLE);
		else
			hinTextView.setVisibility(View.GONE);
	}
	
	@Override
	public void onBack(View view){
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

		
	}
}
