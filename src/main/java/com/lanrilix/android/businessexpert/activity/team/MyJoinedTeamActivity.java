/*
 * Shows the team the current user has joined: its creator's avatar and name, a grid of the other
 * members, a member count and a POI count, plus links to the notice board, reports and chat. Two
 * requests go through RequestManager and come back on requestHandler as message 1 (members) and
 * message 2 (POI counts). refashingMembers is set when the member request starts and cleared when
 * its reply arrives. While it is set, the refresh entry points refuse to start a second load. The
 * spinning rotateImage and the refresh button taken from the parent TeamActivity show loading and
 * block repeated taps.
 */
package com.lanrilix.android.businessexpert.activity.team;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.activity.BaseActivity;
import com.lanrilix.android.businessexpert.activity.MyApplication;
import com.lanrilix.android.businessexpert.activity.im.ViewUserActivity;
import com.lanrilix.android.businessexpert.entity.Team;
import com.lanrilix.android.businessexpert.entity.UserInfo;
import com.lanrilix.android.businessexpert.ui.MemberListAdapter;
import com.lanrilix.android.businessexpert.util.LogX;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.GetTeamMembersRequest;
import com.lanrilix.android.logic.http.impl.GetTeamPOICounts;

import java.util.List;

public class MyJoinedTeamActivity extends BaseActivity implements
        OnClickListener, OnItemClickListener {
    private GetTeamMembersRequest teamMembersRequest;
    private MemberListAdapter adapter;
    private GridView memberGridView;
    private Handler requestHandler;
    private MyApplication application;
    private TextView poiCounts;
    private TextView memberCounts;
    private Button refashBtn;
    private GetTeamPOICounts getPOI;
    /**
     * Team creator, found in the member list by uid; tapping its avatar opens that user's profile.
     */
    private UserInfo king;
    private ImageView kingImageView;
    private TextView kingTextView;
    private TextView teamName;
    private static final String TAG = "MyJoinedTeamActivity";
    private TextView bg_img;
    protected ImageView rotateImage;
    /**
     * True while a member request is outstanding; superRefresh and refashJoinTeam check it before
     * starting a new load.
     */
    private boolean refashingMembers = false;
    private Team mjointeam;
    private ImageView team_info_tips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // application must be set before initView, which reads the joined team's name through it.
        application = (MyApplication) getApplication();
        setContentView(R.layout.activity_team_my_joined_team);
        initView();

        kingImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent frdIntent = new Intent(getApplicationContext(),
                        ViewUserActivity.class);
                frdIntent.putExtra("data", king);
                startActivity(frdIntent);
            }
        });

        // Created before the two requests at the end of onCreate, which take their reply messages
        // from it.
        requestHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int httpCode = msg.getData().getInt("httpCode");
                switch (msg.what) {
                case 1:
                    // 获取团队成员
                    if (teamMembersRequest.getResultCode() == 0) {
                        List<UserInfo> userInfos = teamMembersRequest.getUsers();
                        if (userInfos != null) {
                            // The count is taken before the creator is removed from the list, so 5
                            // returned users show 4.
                            memberCounts.setText(userInfos.size() - 1 + "");
                            Team team = application.getMessageService()
                                    .getChatManager().getMyJoinedTeam();

                            // Finds the creator by matching each uid against the team's createUid.
                            // If none matches, king keeps its earlier value.
                            for (UserInfo userInfo : userInfos) {
                                if (userInfo.uid.equals(team.createUid)) {
                                    king = userInfo;
                                    break;
                                }
                            }
                            if (userInfos != null) {
                                // Removing the creator leaves only the other members for the grid.
                                // The empty-state view appears when nothing is left after the
                                // removal.
                                userInfos.remove(king);
                                getBitMap(king);
                                kingTextView.setText(king.name);
                                teamName.setText(mjointeam.name);
                            }
                            adapter.setDataList(userInfos);
                            adapter.notifyDataSetChanged();

                            if (userInfos.size() > 0) {
                                bg_img.setVisibility(View.GONE);
                            } else {
                                bg_img.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    // Runs whatever the result code, so the spinner stops and a new refresh is
                    // allowed even after a failed load.
                    changeRefashBackgrount(2);
                    refashingMembers = false;
                    break;
                case 2:
                    // POI统计
                    LogX.e("POI", getPOI.getPoiCounts());
                    // A non-zero result code leaves the previous text in place; a successful reply
                    // with a null count shows 0.
                    if (getPOI.getResultCode() == 0) {
                        if (getPOI.getPoiCounts() != null) {
                            poiCounts.setText(getPOI.getPoiCounts() + "");
                        } else {
                            poiCounts.setText("0");
                        }
                    }
                    break;
                default:
                    break;
                }
            }
        };

        // mjointeam must be set before replies are handled, since the member handler reads its
        // name and onClick checks it for null.
        mjointeam = application.getMessageService().getChatManager()
                .getMyJoinedTeam();
        memberGridView = (GridView) findViewById(R.id.member_grid_view);
        memberGridView.setOnItemClickListener(this);

        // 设置adapter
        adapter = new MemberListAdapter(getApplicationContext());
        memberGridView.setAdapter(adapter);

        // 获取成员列表
        getTeamMembers();

        // 获取POI
        getTeamPOICounts();
        // Assumes the parent is a TeamActivity; changeRefashBackgrount disables and re-enables its
        // refresh button. rotateImage starts hidden until a refresh shows it.
        refashBtn = ((TeamActivity) this.getParent()).refresh;
        rotateImage = (ImageView) findViewById(R.id.rotate);
        rotateImage.setVisibility(View.GONE);
    }

    private void initView() {
        TextView titleTextView = (TextView) findViewById(R.id.title);
        titleTextView.setText(application.getMessageService().getChatManager()
                .getMyJoinedTeam().name);

        kingImageView = (ImageView) findViewById(R.id.king_image);
        team_info_tips = (ImageView) findViewById(R.id.team_info_tips);
        kingTextView = (TextView) findViewById(R.id.king_name);
        teamName = (TextView) findViewById(R.id.team_name);
        poiCounts = (TextView) findViewById(R.id.team_poi_counts);
        memberCounts = (TextView) findViewById(R.id.team_member_counts);
        bg_img = (TextView) findViewById(R.id.bg_img);
        bg_img.setVisibility(View.GONE);
    }

    private void getTeamPOICounts() {
        Team tm = application.getMessageService().getChatManager()
                .getMyJoinedTeam();

        // Sends the current user's uid with the team's uid and its creator's uid; the reply
        // arrives as message 2.
        getPOI = new GetTeamPOICounts(application.getMe().uid, tm.uid,
                tm.createUid);
        RequestManager.sendRequest(getApplicationContext(), getPOI,
                requestHandler.obtainMessage(2));
    }

    private void getBitMap(UserInfo info) {
        if (info != null) {
            // Uses the default avatar while loading, for a missing URL and on failure. Caches on
            // disk only, decodes as RGB_565 at two bytes per pixel and rounds corners with radius
            // 100. A null user leaves the image unchanged.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.team_avatar_default)
                    .showImageForEmptyUri(R.drawable.team_avatar_default)
                    .showImageOnFail(R.drawable.team_avatar_default)
                    .cacheInMemory(false).cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new RoundedBitmapDisplayer(100)).build();
            ImageLoader.getInstance().displayImage(info.headIconUrl,
                    kingImageView, options, null, null);
        }
    }

    private void getTeamMembers() {
        // The flag is raised before sending, so a refresh during the request is refused until
        // message 1 clears it.
        refashingMembers = true;
        Team team = application.getMessageService().getChatManager()
                .getMyJoinedTeam();
        teamMembersRequest = new GetTeamMembersRequest(
                application.getMe().uid, team.uid);
        RequestManager.sendRequest(getApplicationContext(), teamMembersRequest,
                requestHandler.obtainMessage(1));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.team_info:
            // 跳转到我的团信息
            if (mjointeam != null) {
                // Hides the tips indicator when the board is opened. The extras pass false as data
                // and the creator's uid as teamKing.
                if (team_info_tips.getVisibility() == View.VISIBLE) {
                    team_info_tips.setVisibility(View.INVISIBLE);
                }
                Intent info = new Intent(getApplicationContext(),
                        TeamInfoBoardAcitivty.class);
                info.putExtra("data", false);
                info.putExtra("teamKing", application.getMessageService()
                        .getChatManager().getMyJoinedTeam().createUid);
                startActivity(info);
            } else {
                Toast.makeText(this, getString(R.string.team_error1),
                        Toast.LENGTH_SHORT).show();
            }
            break;
        case R.id.team_report:
            // 跳转到战报
            if (mjointeam != null) {
                Intent intent = new Intent(getApplicationContext(),
                        TeamReportFormActivity.class);
                // Passes false as myteam and the joined team's uid as teamId.
                intent.putExtra("myteam", false);
                intent.putExtra("teamId", mjointeam.uid);
                startActivity(intent);
            } else {
                Toast.makeText(this, getString(R.string.team_error1),
                        Toast.LENGTH_SHORT).show();
            }
            break;
        case R.id.chat:
            // 跳转到聊天
            if (mjointeam != null) {
                Intent chat = new Intent(getApplicationContext(),
                        TeamChatActivity.class);
                // Passes the whole Team object, read again from the chat manager, as the team
                // extra.
                chat.putExtra("team", application.getMessageService()
                        .getChatManager().getMyJoinedTeam());
                startActivity(chat);
            } else {
                Toast.makeText(this, getString(R.string.team_error1),
                        Toast.LENGTH_SHORT).show();
            }
            break;
        default:
            break;
        }
    }

    public void superRefresh() {
        // Shows the spinner and starts both requests, or shows a toast if a member load is still
        // running. Only the member request sets the flag, so a pending POI request alone does not
        // block a refresh.
        if (refashingMembers == false) {
            changeRefashBackgrount(1);
            // 刷新成员
            getTeamMembers();
            // 刷新POI
            getTeamPOICounts();
        } else {
            Toast.makeText(this, R.string.refreshing, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * 1 shows and spins rotateImage and disables the refresh button. 2 hides the image, stops it,
     * re-enables the button and shows a finished toast. Other values do nothing.
     */
    private void changeRefashBackgrount(int index) {
        switch (index) {
        case 1:
            // 刷新动画
            rotateImage.setVisibility(View.VISIBLE);
            rotateImage.startAnimation(AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.rotate));
            refashBtn.setClickable(false);
            break;
        case 2:
            rotateImage.setVisibility(View.GONE);
            rotateImage.clearAnimation();
            refashBtn.setClickable(true);
            Toast.makeText(this, R.string.refresh_end, Toast.LENGTH_SHORT)
                    .show();
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        }
        // Reports every key as unhandled without calling the superclass.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        UserInfo friend = (UserInfo) adapter.getItem(position);
        // Tapping your own entry does nothing; any other member opens their profile.
        if (!friend.uid.equals(application.getMe().uid)) {
            Intent frdIntent = new Intent(getApplicationContext(),
                    ViewUserActivity.class);
            frdIntent.putExtra("data", friend);
            startActivity(frdIntent);
        }
    }

    public void refashJoinTeam() {
        // Same steps as superRefresh: spinner, member reload and POI reload, unless a member load
        // is pending.
        if (refashingMembers == false) {
            changeRefashBackgrount(1);
            // 刷新成员
            getTeamMembers();
            // 刷新POI
            getTeamPOICounts();
        } else {
            Toast.makeText(this, R.string.refreshing, Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
