/*
 * Lists the chat manager's friends and returns the tapped friend's uid to the caller as the "data"
 * extra with RESULT_OK, then closes. onCreate only attaches the adapter while friends is still
 * unset; the list is filled on every onResume.
 */
package com.lanrilix.android.businessexpert.activity.im;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.activity.BaseActivity;
import com.lanrilix.android.businessexpert.activity.MyApplication;
import com.lanrilix.android.businessexpert.ui.FriendListAdapter;
import com.lanrilix.android.logic.imservice.Friend;

import java.util.List;

public class PickFriendActivity extends BaseActivity
{
	private List<Friend> friends;
	private MyApplication application;
	private FriendListAdapter adapter;
	private ListView listView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		application = (MyApplication)getApplication();
		setContentView(R.layout.activity_im_friend_pick);
		
		listView = (ListView)findViewById(R.id.friend_list_view);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) 
			{
				// arg2 is used directly as the adapter index, since no header is added to this
				// list.
				Friend friend = (Friend) adapter.getItem(arg2);
    			Intent frdIntent = new Intent();
    			frdIntent.putExtra("data",friend.uid);
    			setResult(RESULT_OK, frdIntent);
    			finish();
			}
		});
		adapter = new FriendListAdapter(getApplicationContext());
		adapter.setDataList(friends);
        listView.setAdapter(adapter);
	}
	@Override
	protected void onResume() 
	{
		// Runs after onCreate, so the adapter it fills already exists.
		refreshFriends();
		super.onResume();
	}
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}
	private void refreshFriends()
	{
		// Each resume takes a fresh list from the chat manager and hands it to the adapter.
		friends = application.getMessageService().getChatManager().getFriends();
		adapter.setDataList(friends);
		adapter.notifyDataSetChanged();
	}
	
}
