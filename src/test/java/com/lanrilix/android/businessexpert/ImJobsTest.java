package com.lanrilix.android.businessexpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.lanrilix.android.businessexpert.activity.AboutViewPager;
import com.lanrilix.android.businessexpert.activity.CommunicationPlatformActivity;
import com.lanrilix.android.businessexpert.activity.LoginActivity;
import com.lanrilix.android.businessexpert.activity.MainActivity;
import com.lanrilix.android.businessexpert.activity.MyApplication;
import com.lanrilix.android.businessexpert.activity.im.ChatActivity;
import com.lanrilix.android.businessexpert.activity.im.ConversationListActivity;
import com.lanrilix.android.businessexpert.activity.im.FriendsListActivity;
import com.lanrilix.android.businessexpert.activity.im.PlazaListActivity;
import com.lanrilix.android.businessexpert.activity.im.PlazaPublishNewsActivity;
import com.lanrilix.android.logic.imservice.Friend;
import com.lanrilix.android.logic.imservice.Conversation;
import com.lanrilix.android.logic.imservice.Message;
import com.lanrilix.android.logic.imservice.MessageService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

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
		login.findViewById(R.id.login).performClick();
		AppRunner.waitUntil(() -> login.isFinishing());
		Activity next = AppRunner.next();
		if (next instanceof AboutViewPager) {
			next.findViewById(R.id.about_start).performClick();
			next = AppRunner.next();
		}
		AppRunner.waitUntil(() -> service() != null && service().getConnectionInfo() != null);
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
		main.findViewById(R.id.l4).performClick();
		AppRunner.idle();
		CommunicationPlatformActivity cpa = (CommunicationPlatformActivity) main.getLocalActivityManager().getCurrentActivity();
		cpa.findViewById(tab).performClick();
		AppRunner.idle();
		return (T) cpa.getLocalActivityManager().getCurrentActivity();
	}

	/** Taps child row of an ExpandableListView (group 0 is expanded first). */
	static void tapChild(ExpandableListView list, int child) {
		list.expandGroup(0);
		list.performItemClick(new View(list.getContext()), 1 + child, 0);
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
		chat.findViewById(R.id.send_message).performClick();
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
		tapChild((ExpandableListView) friends.findViewById(R.id.friend_list_view), 0);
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
		AppRunner.waitUntil(() -> list.getExpandableListAdapter().getChildrenCount(0) > 0);
		assertEquals("李娜", ((Friend) list.getExpandableListAdapter().getChild(0, 0)).name);
		assertTrue(commTab(a, R.id.conversations) instanceof ConversationListActivity);
		// the group tab used to add a null view and throw: it carries the plaza, whose "write" button publishes
		assertTrue(commTab(a, R.id.group) instanceof PlazaListActivity);
		CommunicationPlatformActivity cpa = (CommunicationPlatformActivity) a.getLocalActivityManager().getCurrentActivity();
		assertEquals(View.VISIBLE, cpa.findViewById(R.id.write).getVisibility());
		cpa.findViewById(R.id.write).performClick();
		assertTrue(AppRunner.next() instanceof PlazaPublishNewsActivity);
	}

	@Test
	public void chatSendsReceivesLiveAndShowsHistoryFromChatRecord() {
		login(A);
		final MessageService phoneA = service();
		MainActivity b = switchTo(null, B);
		tapChild((ExpandableListView) commTab(b, R.id.contacs).findViewById(R.id.friend_list_view), 0);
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
		AppRunner.waitUntil(() -> rows.getAdapter().getCount() > 0);
		rows.performItemClick(null, 0, 0);
		ChatActivity chatA = (ChatActivity) AppRunner.next();
		assertTrue(texts((ListView) chatA.findViewById(R.id.message_list_view)).contains(ask));
		String answer = "在" + UUID.randomUUID();
		send(chatA, answer);
		AppRunner.waitUntil(() -> answer.equals(last(conversation(phoneB, "10001", 0))));
	}
}
