package com.lanrilix.android.businessexpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.activity.AboutViewPager;
import com.lanrilix.android.businessexpert.activity.CommunicationPlatformActivity;
import com.lanrilix.android.businessexpert.activity.LoginActivity;
import com.lanrilix.android.businessexpert.activity.MainActivity;
import com.lanrilix.android.businessexpert.activity.MyApplication;
import com.lanrilix.android.businessexpert.activity.im.ChatActivity;
import com.lanrilix.android.businessexpert.activity.im.ConversationListActivity;
import com.lanrilix.android.businessexpert.activity.im.FriendsListActivity;
import com.lanrilix.android.businessexpert.activity.im.PlazaListActivity;
import com.lanrilix.android.logic.http.impl.GetPlazaListRequest;
import com.lanrilix.android.businessexpert.activity.im.SearchGroupActivity;
import com.lanrilix.android.businessexpert.activity.im.ViewGroupActivity;
import com.lanrilix.android.businessexpert.activity.EditGroupContentActivity;
import com.lanrilix.android.logic.imservice.Group;
import com.lanrilix.android.logic.imservice.IMContact;
import com.lanrilix.android.businessexpert.activity.im.GroupChatActivity;
import com.lanrilix.android.businessexpert.entity.UserInfo;
import com.lanrilix.android.businessexpert.entity.TopicInfo;
import com.lanrilix.android.businessexpert.entity.CommentInfo;
import com.lanrilix.android.businessexpert.activity.im.FindFriendActivity;
import com.lanrilix.android.businessexpert.activity.im.ViewUserActivity;
import com.lanrilix.android.logic.imservice.Invitation;
import com.lanrilix.android.businessexpert.activity.im.PlazaPublishNewsActivity;
import com.lanrilix.android.logic.imservice.Friend;
import com.lanrilix.android.logic.imservice.Conversation;
import com.lanrilix.android.logic.imservice.Message;
import com.lanrilix.android.logic.imservice.MessageService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * Messaging, friends, groups and plaza (issue 9), from the start with the seeded accounts 张伟 (A), 李娜 (B, A's friend)
 * and 王强 (C). One app per test: switching account ends the main screen and logs the other account in; the earlier
 * account's IM service stays online (its phone), so messages reach it live; an account not yet logged in is offline.
 */
@RunWith(RobolectricTestRunner.class)
public class ImJobsTest {
	static final String A = "13800000000", B = "13800000001", C = "13800000002";

	/** Logs in from the login screen and waits until the IM service has logged in and fetched friends and groups. */
	static MainActivity login(String phone) {
		final LoginActivity login = AppRunner.launch(LoginActivity.class, null);
		AppRunner.type(login, R.id.phone, phone);
		AppRunner.type(login, R.id.password, StartAndLoginTest.PASSWORD);
		// the main screen fetches friends and groups (getMessage) and tells so; the contacts tab reads them when resumed
		final boolean[] fetched = { false };
		BroadcastReceiver friends = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				fetched[0] = true;
			}
		};
		login.getApplication().registerReceiver(friends, new IntentFilter(Message.ACTION_REFRESH_FRIEND));
		AppRunner.tap(login.findViewById(R.id.login));
		AppRunner.waitUntil(() -> login.isFinishing());
		Activity next = AppRunner.next();
		if (next instanceof AboutViewPager) {
			AppRunner.leaveIntro(next);
			next = AppRunner.next();
		}
		AppRunner.waitUntil(() -> service() != null && service().getConnectionInfo() != null && fetched[0]);
		login.getApplication().unregisterReceiver(friends);
		return (MainActivity) next;
	}

	/** The user of main leaves it in the background; the other account logs in on this device. */
	static MainActivity switchTo(MainActivity main, String phone) {
		return login(phone);
	}

	static MessageService service() {
		return ((MyApplication) RuntimeEnvironment.getApplication()).getMessageService();
	}

	/** Opens the communication tab and one of its own tabs (R.id.conversations / contacs / group); returns that child. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T commTab(MainActivity main, int tab) {
		AppRunner.tap(main.findViewById(R.id.l4));
		AppRunner.idle();
		CommunicationPlatformActivity cpa = (CommunicationPlatformActivity) main.getLocalActivityManager().getCurrentActivity();
		AppRunner.tap(cpa.findViewById(tab));
		AppRunner.idle();
		return (T) cpa.getLocalActivityManager().getCurrentActivity();
	}

	/** The row of the friend or group with this id in an ExpandableListView's group 0, or -1. */
	static int child(ExpandableListView list, String uid) {
		for (int i = 0; i < list.getExpandableListAdapter().getChildrenCount(0); i++)
			if (uid.equals(((IMContact) list.getExpandableListAdapter().getChild(0, i)).uid)) return i;
		return -1;
	}

	/** Taps the friend's or group's row (group 0 is expanded first; other tests may have added friends or groups). */
	static void tapChild(final ExpandableListView list, String uid) {
		list.expandGroup(0);
		AppRunner.waitUntil(() -> child(list, uid) >= 0);
		AppRunner.tapRow(list, 1 + child(list, uid));
	}

	/** The texts of the messages a chat adapter holds (group messages carry theirs in extra2). */
	static List<String> texts(ListView list) {
		List<String> r = new ArrayList<String>();
		Adapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			Message m = (Message) a.getItem(i);
			r.add(m.type == 1 ? m.extra2 : m.body);
		}
		return r;
	}

	static void send(Activity chat, String text) {
		AppRunner.type(chat, R.id.chat_edit, text);
		AppRunner.tap(chat.findViewById(R.id.send_message));
		AppRunner.idle();
	}

	static Conversation conversation(String cid, int type) {
		return conversation(service(), cid, type);
	}

	static Conversation conversation(MessageService service, String cid, int type) {
		for (Conversation c : service.getChatManager().getConversations())
			if (c.cid.equals(cid) && c.targetType == type) return c;
		return null;
	}

	static String last(Conversation c) {
		return c == null || c.getMessages().isEmpty() ? null : c.getMessages().get(c.getMessages().size() - 1).body;
	}

	@Test
	public void imComesUpAndMessageToOfflineFriendArrivesThroughGetMyOffline() {
		MainActivity a = login(A);
		assertEquals(System.getProperty("businessexpert.im.host"), service().getConnectionInfo().host);
		FriendsListActivity friends = commTab(a, R.id.contacs);
		tapChild((ExpandableListView) friends.findViewById(R.id.friend_list_view), "10002");
		ChatActivity chat = (ChatActivity) AppRunner.next();
		String text = "离线你好" + UUID.randomUUID();
		send(chat, text);
		AppRunner.waitUntil(() -> last(conversation("10002", 0)) != null);
		MainActivity b = switchTo(a, B);
		AppRunner.waitUntil(() -> text.equals(last(conversation("10001", 0))));
		ConversationListActivity list = commTab(b, R.id.conversations);
		AppRunner.waitUntil(() -> ((ListView) list.findViewById(R.id.conversation_list_view)).getAdapter().getCount() > 0);
	}

	@Test
	public void communicationTabShowsConversationsContactsAndThePlazaWithItsWriteButton() {
		MainActivity a = login(A);
		FriendsListActivity friends = commTab(a, R.id.contacs);
		ExpandableListView list = (ExpandableListView) friends.findViewById(R.id.friend_list_view);
		AppRunner.waitUntil(() -> child(list, "10002") >= 0);
		assertEquals("李娜", ((Friend) list.getExpandableListAdapter().getChild(0, child(list, "10002"))).name);
		assertTrue(commTab(a, R.id.conversations) instanceof ConversationListActivity);
		// the group tab used to add a null view and throw: it carries the plaza, whose "write" button publishes
		assertTrue(commTab(a, R.id.group) instanceof PlazaListActivity);
		CommunicationPlatformActivity cpa = (CommunicationPlatformActivity) a.getLocalActivityManager().getCurrentActivity();
		assertEquals(View.VISIBLE, cpa.findViewById(R.id.write).getVisibility());
		AppRunner.tap(cpa.findViewById(R.id.write));
		assertTrue(AppRunner.next() instanceof PlazaPublishNewsActivity);
	}

	@Test
	public void chatSendsReceivesLiveAndShowsHistoryFromChatRecord() {
		login(A);
		final MessageService phoneA = service();
		MainActivity b = switchTo(null, B);
		tapChild((ExpandableListView) commTab(b, R.id.contacs).findViewById(R.id.friend_list_view), "10001");
		ChatActivity chat = (ChatActivity) AppRunner.next();
		final String ask = "在吗" + UUID.randomUUID();
		send(chat, ask);
		assertTrue(texts((ListView) chat.findViewById(R.id.message_list_view)).contains(ask));
		// A's phone is online: the push arrives at once and is stored in A's chat_record
		final MessageService phoneB = service();
		AppRunner.waitUntil(() -> ask.equals(last(conversation(phoneA, "10002", 0))));
		// A opens the app again: the conversation comes back from chat_record
		MainActivity a = switchTo(b, A);
		final ConversationListActivity convs = commTab(a, R.id.conversations);
		final ListView rows = (ListView) convs.findViewById(R.id.conversation_list_view);
		AppRunner.waitUntil(() -> row(rows.getAdapter(), c -> ((Conversation) c).cid.equals("10002")) >= 0);
		AppRunner.tapRow(rows, row(rows.getAdapter(), c -> ((Conversation) c).cid.equals("10002")));
		ChatActivity chatA = (ChatActivity) AppRunner.next();
		assertTrue(texts((ListView) chatA.findViewById(R.id.message_list_view)).contains(ask));
		String answer = "在" + UUID.randomUUID();
		send(chatA, answer);
		AppRunner.waitUntil(() -> answer.equals(last(conversation(phoneB, "10001", 0))));
	}

	/** Opens an entry of AddFriendActivity (from the contacts tab's add button). */
	static Activity addFriendEntry(MainActivity main, int entry) {
		commTab(main, R.id.contacs);
		AppRunner.tap(((Activity) main.getLocalActivityManager().getCurrentActivity()).findViewById(R.id.add));
		Activity add = AppRunner.next();
		AppRunner.tap(add.findViewById(entry));
		return AppRunner.next();
	}

	/** Looks up a phone on FindFriendActivity; returns the profile it opens, or null. */
	static Activity findByPhone(MainActivity main, String phone) {
		final FindFriendActivity find = (FindFriendActivity) addFriendEntry(main, R.id.add_friend_find);
		AppRunner.type(find, R.id.id_find_friend_et_phone, phone);
		ShadowToast.reset();
		AppRunner.tap(find, "submit");
		// every reply closes the search's progress dialog (other screens, e.g. the customer tab's sync, toast meanwhile)
		final android.app.Dialog searching = ShadowDialog.getLatestDialog();
		AppRunner.waitUntil(() -> find.isFinishing() || !searching.isShowing());
		return AppRunner.next();
	}

	/** The first row of an adapter that matches (other tests leave conversations and invitations of their own), or -1. */
	static int row(Adapter a, Predicate<Object> match) {
		for (int i = 0; i < a.getCount(); i++)
			if (match.test(a.getItem(i))) return i;
		return -1;
	}

	static boolean invited(String from, int type) {
		for (Invitation i : service().getChatManager().getInvitatios())
			if (i.from.equals(from) && i.type == type) return true;
		return false;
	}

	static boolean isFriend(MessageService service, String uid) {
		for (Friend f : service.getChatManager().getFriends())
			if (f.uid.equals(uid)) return true;
		return false;
	}

	static void confirm() {
		AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ui_alert_positive));
	}

	@Test
	public void findInviteAcceptAndDeleteAFriend() {
		MainActivity a = login(A);
		assertNull(findByPhone(a, "13999999999"));
		assertTrue(ShadowToast.showedToast(a.getString(R.string.error_user_null)));
		final ViewUserActivity profile = (ViewUserActivity) findByPhone(a, C);
		assertEquals("王强", ((TextView) profile.findViewById(R.id.name)).getText().toString());
		AppRunner.tap(profile, "submit");
		AppRunner.waitUntil(() -> profile.isFinishing());
		// C logs in: the invitation (type 7) was held for C and arrives through getMyOffline
		MainActivity c = switchTo(a, C);
		AppRunner.waitUntil(() -> invited("10001", 7));
		Activity invitations = addFriendEntry(c, R.id.add_friend_invitations);
		ListView list = (ListView) invitations.findViewById(R.id.invitation_list_view);
		int mine = row(list.getAdapter(), i -> ((Invitation) i).from.equals("10001") && ((Invitation) i).type == 7);
		assertEquals("张伟", ((Invitation) list.getAdapter().getItem(mine)).userInfo.name);
		AppRunner.tap(AppRunner.row(list, mine).findViewById(R.id.accept));
		AppRunner.waitUntil(() -> isFriend(service(), "10001"));
		// A sees C too, and deletes C from C's profile
		a = switchTo(c, A);
		AppRunner.waitUntil(() -> isFriend(service(), "10003"));
		final ViewUserActivity cProfile = (ViewUserActivity) findByPhone(a, C);
		ShadowToast.reset();
		AppRunner.tap(cProfile, "delete");
		confirm();
		AppRunner.waitUntil(() -> cProfile.isFinishing());
		assertTrue(!isFriend(service(), "10003"));
		assertTrue(ShadowToast.showedToast(a.getString(R.string.delete_friend_ok)));
	}

	@Test
	public void groupChatSendsReceivesFromMembersAndClosesWhenKicked() {
		login(A);
		final MessageService phoneA = service();
		MainActivity b = switchTo(null, B);
		tapChild((ExpandableListView) commTab(b, R.id.contacs).findViewById(R.id.group_list_view), "20001");
		GroupChatActivity bChat = (GroupChatActivity) AppRunner.next();
		final String hello = "大家好" + UUID.randomUUID();
		send(bChat, hello);
		// fanned out to the other member, A, whose phone stores it
		AppRunner.waitUntil(() -> conversation(phoneA, "20001", 1) != null);
		MainActivity a = switchTo(b, A);
		tapChild((ExpandableListView) commTab(a, R.id.contacs).findViewById(R.id.group_list_view), "20001");
		GroupChatActivity aChat = (GroupChatActivity) AppRunner.next();
		AppRunner.waitUntil(() -> texts((ListView) aChat.findViewById(R.id.message_list_view)).contains(hello));
		// A (the creator) kicks B from the member list; B's open group chat closes
		AppRunner.tap(aChat.findViewById(R.id.check_group));
		Activity view = AppRunner.next();
		AppRunner.tap(view.findViewById(R.id.id_group_member));
		Activity members = AppRunner.next();
		final ListView rows = (ListView) members.findViewById(R.id.friend_list_view);
		AppRunner.waitUntil(() -> rows.getAdapter().getCount() == 2);
		int row = ((UserInfo) rows.getAdapter().getItem(0)).uid.equals("10002") ? 0 : 1;
		assertTrue(!bChat.isFinishing());
		AppRunner.tap(AppRunner.row(rows, row).findViewById(R.id.kick));
		AppRunner.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		AppRunner.waitUntil(() -> bChat.isFinishing());
	}

	/** The rows of an AutoListView (without its header and footer). */
	static Adapter rows(Activity screen, int id) {
		return ((HeaderViewListAdapter) ((ListView) screen.findViewById(id)).getAdapter()).getWrappedAdapter();
	}

	/** Shows the plaza (communication tab, group tab), resuming it afresh. */
	static PlazaListActivity plaza(MainActivity main) {
		commTab(main, R.id.conversations);
		return commTab(main, R.id.group);
	}

	/** Shows the plaza and waits until its page 1 reply is handled (each reply moves the page counter on, so a
	 *  refresh still out when the user loads more would skip a page); first, if given, heads the list. */
	static PlazaListActivity plazaLoaded(MainActivity main, String first) {
		final PlazaListActivity list = plaza(main);
		AppRunner.waitUntil(() -> ReflectionHelpers.<GetPlazaListRequest>getField(list, "request").getResultCode() != -1
				&& ReflectionHelpers.<Integer>getStaticField(PlazaListActivity.class, "pageIndex") == 2
				&& (first == null || first.equals(((TopicInfo) rows(list, R.id.im_plaza_list_content_list).getItem(0))
						.getCommentContent())));
		return list;
	}

	@Test
	public void plazaPublishPagesPraiseReplyAndNewCommentsOnMyTopic() {
		MainActivity a = login(A);
		String tag = UUID.randomUUID().toString().substring(0, 6);
		for (int i = 0; i < 6; i++) {
			plazaLoaded(a, null);
			AppRunner.tap(((Activity) a.getLocalActivityManager().getCurrentActivity()).findViewById(R.id.write));
			final Activity publish = AppRunner.next();
			AppRunner.type(publish, R.id.im_plaza_publish_news_content, "话题" + tag + i);
			if (i == 0) AppRunner.tap(publish.findViewById(R.id.im_plaza_reply_details_iv_anonymity));
			AppRunner.tap(publish.findViewById(R.id.im_plaza_publish_news_send));
			AppRunner.waitUntil(() -> publish.isFinishing());
		}
		// each return to the plaza reloads page 1 (5 topics, newest first); loading more adds page 2
		final PlazaListActivity list = plazaLoaded(a, "话题" + tag + 5);
		assertEquals(5, rows(list, R.id.im_plaza_list_content_list).getCount());
		list.onLoad();
		AppRunner.waitUntil(() -> rows(list, R.id.im_plaza_list_content_list).getCount() > 5);
		assertEquals("话题" + tag + 0, ((TopicInfo) rows(list, R.id.im_plaza_list_content_list).getItem(5)).getCommentContent());
		// only the first topic was sent anonymous: each publish screen starts named
		assertEquals("1", ((TopicInfo) rows(list, R.id.im_plaza_list_content_list).getItem(5)).getAnonymity());
		assertEquals("0", ((TopicInfo) rows(list, R.id.im_plaza_list_content_list).getItem(4)).getAnonymity());
		// B praises and answers A's newest topic
		MainActivity b = switchTo(a, B);
		final PlazaListActivity bList = plaza(b);
		AppRunner.waitUntil(() -> rows(bList, R.id.im_plaza_list_content_list).getCount() == 5);
		AppRunner.tapRow(((ListView) bList.findViewById(R.id.im_plaza_list_content_list)), 1);
		final Activity details = AppRunner.next();
		// the replies are loaded first (a reply sent meanwhile would be added and then loaded again)
		AppRunner.waitUntil(() -> !details.findViewById(R.id.loading).isShown());
		AppRunner.tap(details.findViewById(R.id.im_plaza_list_support));
		AppRunner.type(details, R.id.im_plaza_reply_details_chat_edit, "赞同" + tag);
		AppRunner.tap(details.findViewById(R.id.im_plaza_reply_details_send_message));
		AppRunner.waitUntil(() -> rows(details, R.id.im_plaza_reply_details_list).getCount() == 1);
		// A sees the praise, the reply count and the new-comment badge; the comment list clears it
		a = switchTo(b, A);
		final PlazaListActivity aList = plaza(a);
		final TextView badge = (TextView) aList.findViewById(R.id.badge);
		AppRunner.waitUntil(() -> "1".equals(badge.getText().toString()) && rows(aList, R.id.im_plaza_list_content_list).getCount() == 5);
		TopicInfo mine = (TopicInfo) rows(aList, R.id.im_plaza_list_content_list).getItem(0);
		assertEquals("1", mine.getSupportNum());
		assertEquals("1", mine.getCommentNum());
		AppRunner.tap(aList.findViewById(R.id.im_plaza_list_look_new_content));
		final Activity comments = AppRunner.next();
		final ListView commentList = (ListView) comments.findViewById(R.id.im_plaza_comment_list_content);
		AppRunner.waitUntil(() -> commentList.getAdapter().getCount() == 1);
		assertEquals("赞同" + tag, ((CommentInfo) commentList.getAdapter().getItem(0)).getCommentContent());
		plaza(a);
		AppRunner.waitUntil(() -> "0".equals(badge.getText().toString()));
		// an anonymous reply on one screen, then a reply on the next screen: that one is named
		for (int n = 1; n <= 2; n++) {
			// page 1 read again on this return (the next page to load is then 2)
			final PlazaListActivity topics = plazaLoaded(a, null);
			assertEquals(5, rows(topics, R.id.im_plaza_list_content_list).getCount());
			AppRunner.tapRow((ListView) topics.findViewById(R.id.im_plaza_list_content_list), 2);
			final Activity reply = AppRunner.next();
			if (n == 1) AppRunner.tap(reply.findViewById(R.id.im_plaza_reply_details_iv_anonymity));
			final String text = "回复" + tag + n;
			AppRunner.type(reply, R.id.im_plaza_reply_details_chat_edit, text);
			AppRunner.tap(reply.findViewById(R.id.im_plaza_reply_details_send_message));
			final Adapter replies = rows(reply, R.id.im_plaza_reply_details_list);
			final Predicate<Object> sent = c -> text.equals(((CommentInfo) c).getCommentContent());
			AppRunner.waitUntil(() -> row(replies, sent) >= 0);
			assertEquals(n == 1 ? "1" : "0", ((CommentInfo) replies.getItem(row(replies, sent))).getAnonymity());
		}
	}

	/** The user exits the account (as SetMyInfoActivity's exit does): the IM connection closes, the account is offline. */
	static void logOut() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		service().logOut(done::countDown);
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}

	static Group group(String name) {
		for (Group g : service().getChatManager().getGroups())
			if (g.name.equals(name)) return g;
		return null;
	}

	/** My groups (AddFriendActivity) → the group's chat → "check group": its ViewGroupActivity. */
	static ViewGroupActivity viewMyGroup(MainActivity main, String name) {
		final Activity list = addFriendEntry(main, R.id.add_friend_my_groups);
		ListView rows = (ListView) list.findViewById(R.id.group_list_view);
		int i = 0;
		while (!((Group) rows.getAdapter().getItem(i)).name.equals(name)) i++;
		AppRunner.tapRow(rows, i);
		GroupChatActivity chat = (GroupChatActivity) AppRunner.next();
		AppRunner.tap(chat.findViewById(R.id.check_group));
		return (ViewGroupActivity) AppRunner.next();
	}

	@Test
	public void groupsCreateSearchJoinEditMembersQuitAndDismiss() throws Exception {
		final String name = "群" + UUID.randomUUID().toString().substring(0, 5);
		MainActivity a = login(A);
		final Activity create = addFriendEntry(a, R.id.add_friend_create_group);
		AppRunner.type(create, R.id.group_name, name);
		AppRunner.type(create, R.id.group_remark, "新群");
		AppRunner.tap(create.findViewById(R.id.submit));
		AppRunner.waitUntil(() -> create.isFinishing());
		assertNotNull(group(name));
		logOut();
		// C finds the group and asks to join (type 12 to the creator, held while A is offline)
		MainActivity c = switchTo(a, C);
		final SearchGroupActivity search = (SearchGroupActivity) addFriendEntry(c, R.id.add_friend_search_group);
		AppRunner.type(search, R.id.edit, name);
		AppRunner.tap(search, "submit");
		AppRunner.waitUntil(() -> search.isFinishing());
		Activity result = AppRunner.next();
		AppRunner.tapRow(((ListView) result.findViewById(R.id.group_list)), 0);
		final ViewGroupActivity join = (ViewGroupActivity) AppRunner.next();
		AppRunner.tap(join, "submit");
		AppRunner.waitUntil(() -> join.isFinishing());
		logOut();
		// A accepts (joinGroup; type 13 tells C), edits the remark and sees both members
		a = switchTo(c, A);
		AppRunner.waitUntil(() -> invited("10003", 12));
		Activity groups = addFriendEntry(a, R.id.add_friend_my_groups);
		// 我的群 has no 查看群 button of its own (it dismissed a popup that nothing builds); a row opens the group's chat
		assertNull(groups.findViewById(R.id.check_group));
		AppRunner.tap(groups.findViewById(R.id.chech_invitation));
		Activity invitations = AppRunner.next();
		ListView list = (ListView) invitations.findViewById(R.id.invitation_list_view);
		final int ask = row(list.getAdapter(), i -> ((Invitation) i).from.equals("10003") && ((Invitation) i).type == 12);
		assertTrue(ask >= 0);
		AppRunner.tap(AppRunner.row(list, ask).findViewById(R.id.accept));
		AppRunner.waitUntil(() -> ((Invitation) list.getAdapter().getItem(ask)).inviteStatus == 1);
		ViewGroupActivity view = viewMyGroup(a, name);
		AppRunner.tap(view.findViewById(R.id.id_modify_group_remark));
		final Activity edit = AppRunner.next();
		AppRunner.type(edit, R.id.edit, "华东客户交流");
		AppRunner.tap(edit, "submit");
		AppRunner.waitUntil(() -> edit.isFinishing());
		shadowOf(view).receiveResult(shadowOf(view).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(edit).getResultIntent());
		assertEquals("华东客户交流", ((TextView) view.findViewById(R.id.group_remark)).getText().toString());
		AppRunner.tap(view.findViewById(R.id.id_group_member));
		final ListView members = (ListView) AppRunner.next().findViewById(R.id.friend_list_view);
		AppRunner.waitUntil(() -> members.getAdapter().getCount() == 2);
		logOut();
		// C is now a member (told by type 13); C quits
		c = switchTo(a, C);
		AppRunner.waitUntil(() -> group(name) != null);
		assertEquals("华东客户交流", group(name).remark);
		AppRunner.tap(viewMyGroup(c, name).findViewById(R.id.exit));
		confirm();
		AppRunner.waitUntil(() -> group(name) == null);
		// A (the creator) dismisses it
		a = switchTo(c, A);
		AppRunner.waitUntil(() -> group(name) != null);
		ShadowToast.reset();
		AppRunner.tap(viewMyGroup(a, name).findViewById(R.id.exit));
		confirm();
		AppRunner.waitUntil(() -> group(name) == null);
		assertTrue(ShadowToast.showedToast(a.getString(R.string.im_group_dismiss_group_ok)));
	}

	@Test
	public void refusalsOwnProfileUnknownGroupOwnGroupAndLongGroupName() {
		MainActivity a = login(A);
		ViewUserActivity me = (ViewUserActivity) findByPhone(a, A);
		AppRunner.tap(me, "submit");
		AppRunner.waitToast(a.getString(R.string.myself));
		final SearchGroupActivity none = (SearchGroupActivity) addFriendEntry(a, R.id.add_friend_search_group);
		AppRunner.type(none, R.id.edit, "没有这个群");
		ShadowToast.reset();
		AppRunner.tap(none, "submit");
		final android.app.Dialog searching = ShadowDialog.getLatestDialog();
		AppRunner.waitUntil(() -> !searching.isShowing());
		assertTrue(ShadowToast.showedToast(a.getString(R.string.error_group_null)));
		final SearchGroupActivity own = (SearchGroupActivity) addFriendEntry(a, R.id.add_friend_search_group);
		AppRunner.type(own, R.id.edit, "华北销售群");
		AppRunner.tap(own, "submit");
		AppRunner.waitUntil(() -> own.isFinishing());
		AppRunner.tapRow(((ListView) AppRunner.next().findViewById(R.id.group_list)), 0);
		AppRunner.tap(AppRunner.next(), "submit");
		AppRunner.waitToast(a.getString(R.string.im_can_not_join_group));
		Activity create = addFriendEntry(a, R.id.add_friend_create_group);
		AppRunner.type(create, R.id.group_name, "一二三四五六七八九");
		AppRunner.tap(create.findViewById(R.id.submit));
		AppRunner.waitToast(a.getString(R.string.im_group_name_too_long));
	}
}
