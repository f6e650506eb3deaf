/*
 * Shows groups passed in as a serializable ArrayList under the "data" extra and opens the details
 * of a tapped one. Selecting a group starts ViewGroupActivity and finishes this screen, so the
 * result list is not returned to.
 */
package com.lanrilix.android.businessexpert.activity.im;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.activity.BaseActivity;
import com.lanrilix.android.businessexpert.ui.GroupListAdapter;
import com.lanrilix.android.logic.imservice.Group;

import java.util.ArrayList;

public class GroupSearchResultActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private ListView listView;
	private GroupListAdapter adapter;
	private ArrayList<Group> groups;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		groups=(ArrayList<Group>) this.getIntent().getSerializableExtra("data");
		setContentView(R.layout.activity_im_search_group_result);
		listView=(ListView) findViewById(R.id.group_list);
		listView.setOnItemClickListener(this);
		// The adapter gets an empty string where GroupListActivity passes the current user's uid.
		adapter=new GroupListAdapter(getApplicationContext(),"");
		listView.setAdapter(adapter);
		adapter.setDataList(groups);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		final Group group=(Group) adapter.getItem(position);
		Intent intent=new Intent(getApplicationContext(),ViewGroupActivity.class);
		// Unlike the group list and chat screens, this sends no "from" extra to ViewGroupActivity.
		intent.putExtra("data",group);
		startActivity(intent);
		finish();
	}

	@Override
	public void onBack(View view){
		finish();
	}
}
