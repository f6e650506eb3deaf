/*
 * Drives the team screens end to end under Robolectric: each test registers fresh accounts through
 * AppRunner, logs them in one at a time, and works only through taps, dialogs and the activities
 * they start. Invitations go through the phone-contact picker, which is answered by the Contacts
 * provider from the static phone set just before the pick. The invitee accepts from the
 * communication tab's invitation list, so a team exists only after its creator logs out and each
 * member logs in. Waits poll the ChatManager's team, invitation and conversation state, or shown
 * toasts, because server replies arrive asynchronously.
 */
package com.lanrilix.android.businessexpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.activity.MainActivity;
import com.lanrilix.android.businessexpert.activity.MyApplication;
import com.lanrilix.android.businessexpert.activity.im.MemberChoseActivity;
import com.lanrilix.android.businessexpert.activity.im.ViewUserActivity;
import com.lanrilix.android.businessexpert.activity.team.CreateTeamInfoActivity;
import com.lanrilix.android.businessexpert.activity.team.MyJoinedTeamActivity;
import com.lanrilix.android.businessexpert.activity.team.MyteamActivity;
import com.lanrilix.android.businessexpert.activity.team.TeamActivity;
import com.lanrilix.android.businessexpert.activity.team.TeamChatActivity;
import com.lanrilix.android.businessexpert.activity.team.TeamInfoBoardAcitivty;
import com.lanrilix.android.businessexpert.activity.team.TeamReportFormActivity;
import com.lanrilix.android.businessexpert.activity.team.TeamUserHomeActivity;
import com.lanrilix.android.businessexpert.entity.TeamInfo;
import com.lanrilix.android.businessexpert.entity.UserInfo;
import com.lanrilix.android.logic.database.dao.TeamInfoDaoImpl;
import com.lanrilix.android.logic.http.HttpRequest;
import com.lanrilix.android.logic.imservice.ChatManager;
import com.lanrilix.android.logic.imservice.Invitation;
import com.lanrilix.android.logic.imservice.Message;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The team jobs from the start, with accounts registered through the server and logged in one after another. */
@RunWith(RobolectricTestRunner.class)
public class TeamJobsTest {

	/** The phone's contacts: the one contact picked holds the phone number set here. */
	public static class Contacts extends AppRunner.HostProvider {
		/**
		 * Static because Robolectric builds the provider instance itself; invite sets it before
		 * each pick, and the value stays until the next invite.
		 */
		static String phone;

		/**
		 * Ignores the URI, projection, selection and order, so every query gets the same single
		 * row.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.Contacts._ID,
					ContactsContract.CommonDataKinds.Phone.NUMBER });
			c.addRow(new Object[] { 1, phone });
			return c;
		}
	}

	/**
	 * Registers the provider under the contacts authority before each test, so contact lookups
	 * made after the pick reach Contacts and not an empty resolver.
	 */
	@Before
	public void contacts() {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
	}

	private static String account(String name) {
		// A new phone for each call, so tests never reuse an account that already has teams or
		// invitations.
		String phone = AppRunner.newPhone();
		AppRunner.register(phone, name);
		return phone;
	}

	/**
	 * The ChatManager holds the logged-in user's joined team, own team, invitations and
	 * conversations that the waits below poll.
	 */
	private static ChatManager manager(Activity a) {
		return ((MyApplication) a.getApplication()).getMessageService().getChatManager();
	}

	private static TeamActivity teamTab(MainActivity main) {
		AppRunner.tap(main.findViewById(R.id.l3));
		// Lets the tab's embedded activity start before it is read from the local activity
		// manager.
		AppRunner.idle();
		return (TeamActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * The cast is unchecked: a child of another type fails only at the caller's assignment, and
	 * the result is null before any child has started.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T child(TeamActivity tab) {
		return (T) tab.getLocalActivityManager().getCurrentActivity();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Shows tab 0 (joined team) or 1 (my team) once the logged-in user's teams are known; waits for its members. */
	private static <T extends Activity> T openTeam(MainActivity main, int index) {
		final ChatManager m = manager(main);
		// Index 0 waits for the joined team, any other index for the user's own team; tapping
		// before these are known would show the empty tip instead.
		AppRunner.waitUntil(() -> (index == 0 ? m.getMyJoinedTeam() : m.getMyTeam()) != null);
		final TeamActivity tab = teamTab(main);
		AppRunner.tap(tab.findViewById(index == 0 ? R.id.my_jointeam : R.id.my_team));
		// A filled leader name means the team's member reply has reached the child screen, not
		// just that the child exists.
		AppRunner.waitUntil(() -> child(tab) != null && text(child(tab), R.id.king_name).length() > 0);
		return child(tab);
	}

	/** Creates my team at the tab's empty "my team" tip and returns the embedded MyteamActivity. */
	private static MyteamActivity createTeam(MainActivity main, String name) {
		final TeamActivity tab = teamTab(main);
		AppRunner.tap(tab.findViewById(R.id.my_team));
		// Precondition: the user has no team of its own yet, so the tab shows the create tip,
		// which is also the tap target.
		assertEquals(main.getString(R.string.ept_mteam), text(tab, R.id.bg_image));
		AppRunner.tap(tab.findViewById(R.id.bg_image));
		// The create dialog's view is the name EditText.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(name);
		AppRunner.tap(d.getButton(DialogInterface.BUTTON_POSITIVE));
		// Creation ends only when the server's reply swaps the child to MyteamActivity and fills
		// its leader name.
		AppRunner.waitUntil(() -> child(tab) instanceof MyteamActivity && text(child(tab), R.id.king_name).length() > 0);
		return child(tab);
	}

	/** Invites the account with this phone from my team's add button, picking it among the phone's contacts. */
	private static void invite(MyteamActivity my, String phone) {
		AppRunner.tap(my.findViewById(R.id.add));
		// The add button starts MemberChoseActivity, taken as the next started activity.
		final MemberChoseActivity chose = (MemberChoseActivity) AppRunner.next();
		Contacts.phone = phone;
		// Clears earlier toasts so the wait below matches only the toast from this invitation.
		ShadowToast.reset();
		AppRunner.tap(chose.findViewById(R.id.from_phone_contact));
		// Answers the contact picker that the tap started: its intent comes back with RESULT_OK
		// and contact 1's URI, which Contacts resolves to the phone set above.
		shadowOf(chose).receiveResult(shadowOf(chose).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.contacts/contacts/1")));
		// shown among the other screens' toasts (the customer tab's sync toasts too)
		AppRunner.waitUntil(() -> ShadowToast.showedToast(chose.getString(R.string.team_inviting_ok)));
	}

	/** Accepts the team invitation in the invitation list (communication tab, add, invitations); returns the row's text. */
	private static String accept(MainActivity main) {
		final ChatManager m = manager(main);
		// The invitation reaches the manager after login; opening the list earlier would show it
		// empty.
		AppRunner.waitUntil(() -> !m.getInvitatios().isEmpty());
		AppRunner.tap(main.findViewById(R.id.l4));
		AppRunner.idle();
		// The communication tab's add button opens a screen whose invitations entry opens the
		// invitation list, each taken in turn with AppRunner.next().
		AppRunner.tap(main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.add));
		AppRunner.tap(AppRunner.next().findViewById(R.id.add_friend_invitations));
		AbsListView list = (AbsListView) AppRunner.next().findViewById(R.id.invitation_list_view);
		// The first invitation must carry type 5.
		assertEquals(5, ((Invitation) list.getAdapter().getItem(0)).type);
		View row = AppRunner.row(list, 0);
		AppRunner.tap(row.findViewById(R.id.accept));
		// Accepting is done only once the manager holds the joined team.
		AppRunner.waitUntil(() -> m.getMyJoinedTeam() != null);
		// For a team invite the row reads team_invite_content followed by the team name, as
		// createTeamInviteAndTheInviteeAccepts asserts.
		return ((TextView) row.findViewById(R.id.message)).getText().toString();
	}

	/** A team made through the screens: its creator makes it and invites the members, who log in and accept. */
	static void team(String creator, String name, String... members) {
		// Every invitation is sent before any member logs in, so each member gets it as an offline
		// message at login.
		MyteamActivity my = createTeam(AppRunner.login(creator), name);
		for (String m : members)
			invite(my, m);
		AppRunner.logout();
		for (String m : members) {
			accept(AppRunner.login(m));
			AppRunner.logout();
		}
	}

	@Test
	public void teamTabSwitchesBetweenJoinedAndOwnTeamAndRefreshes() {
		// b joins a's team and later creates one of its own, so both tabs have a team to switch
		// between.
		String a = account("赵刚"), b = account("孙丽");
		team(a, "一队", b);
		MainActivity main = AppRunner.login(b);
		MyJoinedTeamActivity joined = openTeam(main, 0);
		assertEquals("一队", text(joined, R.id.team_name));
		// refresh: the embedded child's spinner runs, then getTeam's reply refreshes that child (the mended cast)
		TeamActivity tab = (TeamActivity) main.getLocalActivityManager().getCurrentActivity();
		ShadowToast.reset();
		// The refresh starts the joined child's spinner at once; the refresh_end toast and the
		// spinner going to GONE mark the reply.
		AppRunner.tap(tab.findViewById(R.id.refash));
		assertEquals(View.VISIBLE, joined.findViewById(R.id.rotate).getVisibility());
		AppRunner.waitUntil(() -> ShadowToast.showedToast(main.getString(R.string.refresh_end))
				&& joined.findViewById(R.id.rotate).getVisibility() == View.GONE);
		// Creating a team while already a member leaves the joined tab intact, as the switches
		// below check.
		MyteamActivity mine = createTeam(main, "二队");
		assertEquals("二队", text(mine, R.id.team_name));
		AppRunner.tap(tab.findViewById(R.id.my_jointeam));
		assertTrue(child(tab) instanceof MyJoinedTeamActivity);
		AppRunner.tap(tab.findViewById(R.id.my_team));
		assertTrue(child(tab) instanceof MyteamActivity);
	}

	@Test
	public void createTeamInviteAndTheInviteeAccepts() {
		String a = account("周杰"), b = account("吴敏");
		MainActivity main = AppRunner.login(a);
		MyteamActivity my = createTeam(main, "华北一队");
		assertEquals("周杰", text(my, R.id.king_name));
		// A new team counts 0 members; the creator is the leader, not a member.
		assertEquals("0", text(my, R.id.team_member_counts));
		invite(my, b);
		AppRunner.logout();
		// the invitee was offline: the invitation comes with getMyOffline, decrypted with the key it was sent with
		main = AppRunner.login(b);
		assertEquals(main.getString(R.string.team_invite_content) + "华北一队", accept(main));
		assertEquals("华北一队", manager(main).getMyJoinedTeam().name);
		AppRunner.logout();
		// After b accepts, the creator's own team counts 1 and its grid lists b first.
		my = openTeam(AppRunner.login(a), 1);
		assertEquals("1", text(my, R.id.team_member_counts));
		AbsListView grid = (AbsListView) my.findViewById(R.id.member_grid_view);
		assertEquals("吴敏", ((UserInfo) grid.getAdapter().getItem(0)).name);
	}

	@Test
	public void joinedAndOwnTeamShowMembersShopCountAndProfile() {
		String a = account("郑浩"), b = account("冯雪"), c = account("陈晨");
		team(a, "三队", b, c);
		MyJoinedTeamActivity joined = openTeam(AppRunner.login(b), 0);
		assertEquals("郑浩", text(joined, R.id.king_name));
		// Two members, b and c; the leader is not counted.
		assertEquals("2", text(joined, R.id.team_member_counts));
		// The shop count arrives in a later reply, hence the wait; new accounts have 0.
		AppRunner.waitUntil(() -> "0".equals(text(joined, R.id.team_poi_counts)));
		AbsListView grid = (AbsListView) joined.findViewById(R.id.member_grid_view);
		assertEquals(2, grid.getAdapter().getCount());
		// The grid's order is not fixed: if item 0 is 陈晨 it is tapped at 0, otherwise at 1.
		int pos = "陈晨".equals(((UserInfo) grid.getAdapter().getItem(0)).name) ? 0 : 1;
		AppRunner.tapRow(grid, pos);
		Activity profile = AppRunner.next();
		assertEquals(ViewUserActivity.class, profile.getClass());
		// The profile screen receives the member as a serialized UserInfo under "data".
		assertEquals("陈晨", ((UserInfo) profile.getIntent().getSerializableExtra("data")).name);
		AppRunner.logout();
		final MyteamActivity my = openTeam(AppRunner.login(a), 1);
		assertEquals("郑浩", text(my, R.id.king_name));
		assertEquals("2", text(my, R.id.team_member_counts));
		AppRunner.waitUntil(() -> "0".equals(text(my, R.id.team_poi_counts)));
	}

	/**
	 * Posts one notice: opens the create screen, types the text, opens the type popup and taps the
	 * given radio, then submits and waits for the create screen to finish.
	 */
	private static void postNotice(TeamInfoBoardAcitivty board, String content, int typeRadio) {
		AppRunner.tap(board.findViewById(R.id.create_new_info));
		final CreateTeamInfoActivity create = (CreateTeamInfoActivity) AppRunner.next();
		AppRunner.type(create, R.id.edit, content);
		AppRunner.tap(create.findViewById(R.id.linearLayout2));
		// The type choices sit in the latest popup window shown by the application.
		AppRunner.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(typeRadio));
		AppRunner.tap(create, "submit");
		AppRunner.waitUntil(() -> create.isFinishing());
	}

	@Test
	public void noticeBoardListsPostsAndDeletes() {
		String a = account("黄磊"), b = account("林芳");
		team(a, "四队", b);
		MainActivity main = AppRunner.login(a);
		MyteamActivity my = openTeam(main, 1);
		AppRunner.tap(my.findViewById(R.id.team_info));
		final TeamInfoBoardAcitivty board = (TeamInfoBoardAcitivty) AppRunner.next();
		final AbsListView list = (AbsListView) board.findViewById(R.id.team_info_list_view);
		// The text holds half-width colon, comma and quotes; the local copy is checked below for
		// the forms it was sent with.
		postNotice(board, "明天9:00开会,带\"样品\"", R.id.jingji);
		// the notice is kept in the local table through the DAO, with the full-width forms it was sent with
		List<TeamInfo> local = new TeamInfoDaoImpl(main, ((MyApplication) main.getApplication()).getMe().uid,
				HttpRequest.resUrl).queryAll();
		assertEquals(1, local.size());
		assertEquals("明天9：00开会，带“样品“", local.get(0).content);
		// A notice posted with the jingji radio is stored with type "1".
		assertEquals("1", local.get(0).type);
		postNotice(board, "本月冲刺", R.id.jiayou);
		AppRunner.waitUntil(() -> list.getAdapter().getCount() == 2);
		// Item 0 is the second post, so the newest notice comes first.
		assertEquals("本月冲刺", ((TeamInfo) list.getAdapter().getItem(0)).content);
		// the owner deletes the newest notice with a long press
		AppRunner.longPressRow(list, 0);
		// The long press opens a confirm dialog whose positive button deletes the row.
		AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ui_alert_positive));
		AppRunner.waitUntil(() -> list.getAdapter().getCount() == 1);
		AppRunner.logout();
		MyJoinedTeamActivity joined = openTeam(AppRunner.login(b), 0);
		AppRunner.tap(joined.findViewById(R.id.team_info));
		TeamInfoBoardAcitivty seen = (TeamInfoBoardAcitivty) AppRunner.next();
		final AbsListView seenList = (AbsListView) seen.findViewById(R.id.team_info_list_view);
		AppRunner.waitUntil(() -> seenList.getAdapter().getCount() == 1);
		// A member sees no create button.
		assertEquals(View.INVISIBLE, seen.findViewById(R.id.create_new_info).getVisibility());
		Dialog before = ShadowDialog.getLatestDialog();
		AppRunner.longPressRow(seenList, 0);
		// A member's long press opens no dialog: the latest dialog is still the one seen before
		// the press.
		assertTrue(before == ShadowDialog.getLatestDialog());
	}

	@Test
	public void teamChatReachesTheOtherMembers() {
		String a = account("马超"), b = account("何静");
		team(a, "五队", b);
		MyteamActivity my = openTeam(AppRunner.login(a), 1);
		AppRunner.tap(my.findViewById(R.id.chat));
		TeamChatActivity chat = (TeamChatActivity) AppRunner.next();
		AppRunner.type(chat, R.id.chat_edit, "大家好,今天加油");
		AppRunner.tap(chat.findViewById(R.id.send_message));
		AbsListView messages = (AbsListView) chat.findViewById(R.id.message_list_view);
		// The sent message appears in the sender's list at once, before any reply.
		assertEquals(1, messages.getAdapter().getCount());
		AppRunner.logout();
		// b was offline: the message comes with getMyOffline and shows in b's team chat
		MyJoinedTeamActivity joined = openTeam(AppRunner.login(b), 0);
		final ChatManager m = manager(joined);
		// Waits for the offline message to form a conversation, so the chat screen opens with it
		// already loaded.
		AppRunner.waitUntil(() -> !m.getConversations().isEmpty());
		AppRunner.tap(joined.findViewById(R.id.chat));
		TeamChatActivity seen = (TeamChatActivity) AppRunner.next();
		ListAdapter adapter = ((AbsListView) seen.findViewById(R.id.message_list_view)).getAdapter();
		assertEquals(1, adapter.getCount());
		Message got = (Message) adapter.getItem(0);
		// extra2 holds the text with its comma in full-width form, extra3 the sender's name.
		assertEquals("大家好，今天加油", got.extra2);
		assertEquals("马超", got.extra3);
	}

	@Test
	public void teamReportListsTheMembersByDayAndMonth() {
		String a = account("高远"), b = account("罗兰"), c = account("梁静");
		team(a, "六队", b, c);
		MyteamActivity my = openTeam(AppRunner.login(a), 1);
		AppRunner.tap(my.findViewById(R.id.teamPersonOrder));
		final TeamReportFormActivity report = (TeamReportFormActivity) AppRunner.next();
		final AbsListView rows = (AbsListView) report.findViewById(R.id.order_list);
		// members without a target keep their rows (the list was emptied on the first missing target)
		AppRunner.waitUntil(() -> text(report, R.id.today_tota).length() > 0);
		AppRunner.idle();
		// Two rows for the two members, though neither has a target.
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("0", text(report, R.id.today_tota));
		AppRunner.tap(report.findViewById(R.id.month_serch));
		// The month search switches the title to the monthly report and reloads the rows.
		assertEquals(report.getString(R.string.t_mbaobiao), text(report, R.id.title));
		AppRunner.waitUntil(() -> rows.getAdapter().getCount() == 2);
		AppRunner.idle();
		assertEquals(2, rows.getAdapter().getCount());
		// a member's view hides the team's totals (the bottom bar)
		AppRunner.logout();
		MyJoinedTeamActivity joined = openTeam(AppRunner.login(b), 0);
		AppRunner.tap(joined.findViewById(R.id.team_report));
		// The team's totals bar is shown only on the leader's report.
		assertFalse(AppRunner.next().findViewById(R.id.today_tota).isShown());
	}

	@Test
	public void memberDashboardOpensOrdersCustomersSignsPlansTargetsAndSubTeam() {
		String a = account("宋宁"), b = account("唐薇"), c = account("许峰");
		team(a, "七队", b);
		// b is both a member of a's team and the leader of its own team with c.
		team(b, "七队二组", c);
		MyteamActivity my = openTeam(AppRunner.login(a), 1);
		AbsListView grid = (AbsListView) my.findViewById(R.id.member_grid_view);
		// The grid's only member is b.
		AppRunner.tapRow(grid, 0);
		final TeamUserHomeActivity home = (TeamUserHomeActivity) AppRunner.next();
		assertEquals("唐薇", text(home, R.id.title));
		String uid = ((UserInfo) home.getIntent().getSerializableExtra("userInfo")).uid;
		int[] buttons = { R.id.check_order, R.id.check_dailyshow, R.id.more_property, R.id.sign_message, R.id.task_plan,
				R.id.his_target };
		String[] screens = { "TeamOrderActivity", "ShowTeamUserPoiActivity", "ShowTeamUserPoiActivity",
				"SignShowContainActivity", "PlanTaskListActivity", "TargetShowActivity" };
		for (int i = 0; i < buttons.length; i++) {
			AppRunner.tap(home.findViewById(buttons[i]));
			Intent started = shadowOf(home).getNextStartedActivity();
			assertTrue(started.getComponent().getClassName().endsWith("." + screens[i]));
			// Each button starts its screen with the member's uid; the orders screen at index 0
			// takes it as "userId", the others as "memberId".
			assertEquals(uid, started.getStringExtra(i == 0 ? "userId" : "memberId"));
		}
		// b leads a team of its own: the dashboard offers it
		AppRunner.waitUntil(() -> home.findViewById(R.id.histeam).getVisibility() == View.VISIBLE);
		AppRunner.tap(home.findViewById(R.id.histeam));
		final MyteamActivity sub = (MyteamActivity) AppRunner.next();
		// the leader and the team name are filled from the sub-team's own reply
		AppRunner.waitUntil(() -> "七队二组".equals(text(sub, R.id.team_name)) && text(sub, R.id.king_name).length() > 0);
		assertEquals("唐薇", text(sub, R.id.king_name));
		// The sub-team counts 1 member, c.
		assertEquals("1", text(sub, R.id.team_member_counts));
	}

	@Test
	public void withoutTeamsBothTabsShowTheirTipsAndAnEmptyNameCreatesNothing() {
		MainActivity main = AppRunner.login(account("钱多"));
		TeamActivity tab = teamTab(main);
		// With no joined team the tab opens on the joined tip.
		assertEquals(main.getString(R.string.ept_jteam), text(tab, R.id.bg_image));
		ShadowToast.reset();
		AppRunner.tap(tab.findViewById(R.id.refash));
		// Refresh without a joined team only shows the not_jointeam toast.
		AppRunner.waitUntil(() -> ShadowToast.showedToast(main.getString(R.string.not_jointeam)));
		AppRunner.tap(tab.findViewById(R.id.my_team));
		assertEquals(main.getString(R.string.ept_mteam), text(tab, R.id.bg_image));
		AppRunner.tap(tab.findViewById(R.id.bg_image));
		// Confirms the create dialog with its name left empty.
		AppRunner.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		AppRunner.idle();
		// No team is created: the manager still has none and the tab shows no MyteamActivity.
		assertNull(manager(main).getMyTeam());
		assertFalse(child(tab) instanceof MyteamActivity);
	}
}
