/*
 * Runs the foreground instant-messaging service. Binding supplies the account, a background login
 * fetches ConnectionInfo, and a worker thread then opens a Client socket whose data returns
 * through onDataReceive. Once connected, two daemon threads send a heartbeat every minute and
 * reconnect when no server heartbeat has arrived for five minutes. Heartbeats and update notices
 * are handled here; every other parsed message is stored through ChatRecordHelper and handed to
 * ChatManager. The fields info, client, the retry counters and the heartbeat flags are shared
 * across these threads, and onBind must run before login, reading messages or logout.
 */
package com.lanrilix.android.logic.imservice;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.activity.LoadingActivity;
import com.lanrilix.android.businessexpert.activity.MyApplication;
import com.lanrilix.android.businessexpert.entity.AccountInfo;
import com.lanrilix.android.businessexpert.util.LogX;
import com.lanrilix.android.logic.database.ChatRecordHelper;
import com.lanrilix.android.logic.imservice.socket.HeartBeatPacket;
import com.lanrilix.android.logic.imservice.socket.LoginRunner;
import com.lanrilix.android.logic.imservice.socket.LogoutRunner;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageService extends ManagedService implements Runnable,
		IChannalListener {

	public static final String LOGIN_SERVER_IP = System.getProperty("businessexpert.im.host", "203.0.113.76");
	public static final int LOGIN_SERVER_PORT = 13919;
	public static final String ACTION_QUIT = "com.lanrilix.android.QUIT";
	public static final String ACTION_CONNECT_AND_GET = "com.lanrilix.android.CONNECT_AND_GET";
	public static final String ACTION_MODIFY_REMARK_SUCCESS = "com.lanrilix.android.modify_remark_success";
	public static final String ACTION_MODIFY_NAME_SUCCESS = "com.lanrilix.android.modify_name_success";
	public static final String ACTION_UPDATE_CURRENT_HEAD_ICON = "com.lanrilix.android.update_current_head_icon";
	public static final String ACTION_OPEN_RESIDE_VIEW = "com.lanrilix.android.open_reside_view";
	public static final String ACTION_SERVICE_STARTED = "com.lanrilix.android.SERVICE_STARTED";
	private static final int MAX_CONNECT_TRY_COUNT = 5;
	private static final int MAX_LOGIN_TRY_COUNT = 5;

	ConnectionReceiver receiver;
	private ConnectionInfo info;
	private Client client;
	/**
	 * loginTryCount counts consecutive login replies of 2 and is reset on success. connectTryCount
	 * counts reconnect calls and is reset by ConnectionReceiver.
	 */
	private int loginTryCount = 0;
	private int connectTryCount = 0;
	private ChatManager chatManager;
	private ChatRecordHelper chatDbHelper;
	private boolean isStarted = false;
	/**
	 * heartBeatRunning keeps both watcher threads looping and prevents a second startCheck.
	 * isCheckStatus is true after a successful connect and false after a failed one.
	 */
	boolean heartBeatRunning = false;
	boolean isCheckStatus = false;
	/**
	 * Holds the time of the last heartbeat received from the server, which is compared against the
	 * five-minute limit.
	 */
	private long lastHeartBeat;
	private Thread heartBeatThread;
	private Thread statusObserverThread;

	private AccountInfo accountInfo;

	public boolean isStarted() {
		return this.isStarted;
	}

	public ConnectionInfo getConnectionInfo() {
		return info;
	}

	public ChatManager getChatManager() {
		return chatManager;
	}

	public ChatRecordHelper getChatDbHelper() {
		return chatDbHelper;
	}

	@Override
	public void onCreate() {
		LogX.e("MessageService", "onCreate");
		Notification notification = new Notification(R.drawable.com_logo,
				getString(R.string.running_info_message2),
				System.currentTimeMillis());
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(new ComponentName(getPackageName(),
				LoadingActivity.class.getName()));
		PendingIntent p_intent = PendingIntent.getActivity(this, 0, intent, 0);
		notification.setLatestEventInfo(this,
				getString(R.string.running_info_title),
				getString(R.string.running_info_message), p_intent);
		// Running as a foreground service with notification id 6530 makes the system less likely
		// to kill it. Tapping the notification opens LoadingActivity as the launcher task.
		startForeground(6530, notification);
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it has been killed.
		return START_STICKY;
	}

	private void startLogins() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				logIn();
			}
		}).start();
	}

	private void logIn() {
		LoginRunner runner = new LoginRunner(LOGIN_SERVER_IP,
				LOGIN_SERVER_PORT, accountInfo.uid, accountInfo.userName,
				accountInfo.password);

		int result = runner.login();
		// Result 0 stores the session info and connects. Result 2 retries recursively while
		// loginTryCount is at most MAX_LOGIN_TRY_COUNT, which allows six attempts in all. Any
		// other result gives up.
		switch (result) {
		case 0:
			loginTryCount = 0;
			info = runner.getConnectionInfo();
			connectIMServer();
			break;
		case 2:
			this.loginTryCount++;
			if (loginTryCount <= MAX_LOGIN_TRY_COUNT) {
				logIn();
			}
			break;
		default:
			break;
		}
	}

	private void startCheck() {
		heartBeatRunning = true;
		isCheckStatus = true;
		// Starting the clock now keeps the observer's first check from timing out at once.
		lastHeartBeat = System.currentTimeMillis();
		heartBeatThread = new Thread(new Runnable() {

			@Override
			public void run() {
				while (heartBeatRunning) {
					if (isCheckStatus) {
						new HeartBeatPacket(info, accountInfo.uid,
								accountInfo.uid).excute(null);
						LogX.e("MessageService",
								"send a heart beat packet to server");
					}
					try {
						Thread.sleep(60000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		// Daemon threads do not keep the process alive, and both loops end after their current
		// sleep once onUnbind clears heartBeatRunning.
		heartBeatThread.setDaemon(true);
		heartBeatThread.setName("HeartBeatThread");
		heartBeatThread.start();

		statusObserverThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (heartBeatRunning) {
					if (isCheckStatus) {
						// Example: if lastHeartBeat is 0 ms and the observer wakes at 300000 ms,
						// the difference reaches the limit and a fresh connection is opened. A
						// heartbeat received at 120000 ms would instead keep the connection marked
						// online.
						if (System.currentTimeMillis() - lastHeartBeat >= 300000) {
							LogX.e("ConnectionObserver", "time out");
							connectIMServer();
						} else {
							LogX.e("ConnectionObserver", "online");
						}
					}
					try {
						Thread.sleep(300000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		statusObserverThread.setDaemon(true);
		statusObserverThread.setName("ConnectionObserver");

		statusObserverThread.start();
	}

	/**
	 * Closes the socket, then runs the optional callback on a new thread without waiting for it.
	 */
	public void logOutAndFinish(final Runnable runnable) {
		if (client != null) {
			client.dissConnect();
		}
		new LogoutRunner(LOGIN_SERVER_IP,
				LOGIN_SERVER_PORT, accountInfo.uid, accountInfo.userName,
				accountInfo.password);
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (runnable != null) {
					runnable.run();
				}
			}
		}).start();
	}

	/**
	 * Closes the socket first. A background thread then sends the logout request and runs the
	 * optional callback only after logout returns.
	 */
	public void logOut(final Runnable runnable) {
		if (client != null) {
			client.dissConnect();
		}
		final LogoutRunner runner = new LogoutRunner(LOGIN_SERVER_IP,
				LOGIN_SERVER_PORT, accountInfo.uid, accountInfo.userName,
				accountInfo.password);
		new Thread(new Runnable() {

			@Override
			public void run() {
				runner.logout();
				if (runnable != null) {
					runnable.run();
				}
			}
		}).start();
	}

	/**
	 * Each call starts a new thread running this service's run method, which replaces any existing
	 * Client.
	 */
	private void connectIMServer() {
		new Thread(this).start();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		LogX.e("MessageService", "onBind");
		// chatManager and chatDbHelper are created here, so getChatManager, getChatDbHelper and
		// readLocalMessages depend on a prior bind.
		this.chatManager = new ChatManager(this);
		this.chatDbHelper = new ChatRecordHelper(
				getApplicationContext(),
				((MyApplication) getApplication()).getMe().uid);
		// The binding intent must carry the AccountInfo under the "data" extra; login, heartbeats
		// and logout all read it.
		this.accountInfo = (AccountInfo) intent.getSerializableExtra("data");
		startLogins();
		IBinder result = new ServiceBinder();
		sendBroadcast(new Intent(ACTION_SERVICE_STARTED));
		this.isStarted = true;
		receiver = new ConnectionReceiver();
		IntentFilter intent1 = new IntentFilter();
		intent1.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		intent1.addAction(ACTION_CONNECT_AND_GET);
		intent1.addAction(Intent.ACTION_MAIN);
		// In ConnectionReceiver, connectivity changes and ACTION_CONNECT_AND_GET trigger
		// reconnects.
		registerReceiver(receiver, intent1);
		return result;
	}

	public void readLocalMessages() {
		new Thread(new Runnable() {
			public void run() {
				// Locking on chatManager keeps this replay from interleaving with any other block
				// synchronized on it. The broadcast afterwards tells listeners to refresh.
				synchronized (chatManager) {
					List<Message> messages = chatDbHelper.getAllMessages();
					for (Message message : messages) {
						chatManager.onReadLocalMessage(message);
					}
					chatManager.sortConversations();
					sendBroadcast(new Intent(Message.ACTION_GROUP_MESSAGE));
				}
			}
		}).start();
	}

	public class ServiceBinder extends Binder {
		public MessageService getService() {
			return MessageService.this;
		}
	}

	@Override
	public boolean onUnbind(Intent intent) {
		LogX.e("onUnbind", "onUnbind");
		// Stops the heartbeat and observer loops after their current sleep.
		heartBeatRunning = false;
		return super.onUnbind(intent);
	}

	@Override
	public void reconnect() {
		// Each attempt increments the counter, so with the limit of 10 at most nine reconnects
		// happen until ConnectionReceiver resets it to 0.
		connectTryCount++;
		if (connectTryCount < 10) {
			connectIMServer();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopForeground(true);
		sendBroadcast(new Intent(ACTION_QUIT));
		unregisterReceiver(receiver);
	}

	public class ConnectionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (isStarted && info != null) {
				String action = intent.getAction();
				if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
					boolean noConnectivity = intent.getBooleanExtra(
							ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
					// Only a change to a connected state restarts the socket and asks for offline
					// messages.
					if (!noConnectivity) {
						connectTryCount = 0;
						connectIMServer();
						sendBroadcast(new Intent(Message.ACTION_GET_OFFLINE_MESSAGE));
					}
				} else if (ACTION_CONNECT_AND_GET.equals(action)) {
					LogX.e("ACTION_CONNECT_AND_GET", "ACTION_CONNECT_AND_GET");
					connectTryCount = 0;
					connectIMServer();
					Intent intent1 = new Intent(
							Message.ACTION_GET_OFFLINE_MESSAGE);
					// The extra "rec" marks this offline-message request as coming from
					// ACTION_CONNECT_AND_GET.
					intent1.putExtra("rec", true);
					sendBroadcast(intent1);
				}
			}
		}
	}

	@Override
	public void run() {
		try {
			if (client != null) {
				client.dissConnect();
				client = null;
			}
			client = new Client(info, accountInfo.uid);
			int code = client.connect();
			// Code -2 stops status checks without retrying. Code -1 waits one second and goes
			// through reconnect. Code 0 attaches this service as listener and starts the heartbeat
			// threads if they are not already running.
			switch (code) {
			case -2:
				isCheckStatus = false;
				break;
			case -1:
				isCheckStatus = false;
				try {
					Thread.sleep(1000);
					reconnect();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				break;
			case 0:
				client.setListener(this);
				isCheckStatus = true;
				if (!heartBeatRunning) {
					startCheck();
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onDataReceive(String data) {
		processData(data);
	}

	@Override
	public void onChannalError(int errorCode) {
		// 要求重连
		if (errorCode == 9999) {
			reconnect();
		}
	}

	private void processData(String data) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(data);
			Message message = getMessage(jsonObject);
			if (message.type == Message.TYPE_HEART_BEAT) {
				LogX.e("MessageService", "received a heart beat packet from server");
				lastHeartBeat = System.currentTimeMillis();
			} else if (message.type == Message.TYPE_UPDATE) {
				sendBroadcast(new Intent("com.lanrilix.android.UPDATE"));//通知更新
			} else {
				chatDbHelper.insertMessage(message);
				chatManager.onMessageReceive(message, true);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private Message getMessage(JSONObject object) throws JSONException {
		Message message = new Message();
		message.to = object.getString("to");
		// The type arrives as a string and is converted to an int. Every key read here must be
		// present, or getString throws.
		message.type = Integer.valueOf(object.getString("type"));
		message.from = object.getString("from");
		message.body = object.getString("body");
		message.mid = object.getString("messageid");
		message.date = object.getString("datetime");
		return message;
	}

}
