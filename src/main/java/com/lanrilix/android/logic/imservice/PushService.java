/*
 * A background service that forwards crash reports. onCreate registers a receiver for
 * ACTION_REPORT_CRASH, and each such broadcast posts its "data" string extra to an HTTP error-log
 * endpoint on a new thread. The service cannot be bound, since onBind returns null, and reconnect
 * does nothing here.
 */
package com.lanrilix.android.logic.imservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class PushService extends ManagedService {

	public static String ACTION_REPORT_CRASH = "com.lanrilix.android.REPORT_CRASH";
	private RestartBroadcastReceiver receiver;

	@Override
	public void onCreate() {
		super.onCreate();
		receiver = new RestartBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_REPORT_CRASH);
		registerReceiver(receiver, filter);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void reconnect() {
	}

	public class RestartBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_REPORT_CRASH.equals(action)) {
				final String errorString = intent.getStringExtra("data");
				// Network work runs off the receiver's thread. Failures are dropped without retry,
				// so each report is sent at most once.
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							reportError(errorString);
						} catch (ClientProtocolException e) {
						} catch (IOException e) {
						}
					}
				}).start();

			}
		}
	}

	private void reportError(String errorString) throws ClientProtocolException,
			IOException {
		HttpParams httpParameters = new BasicHttpParams();
		// A 3 s connect timeout and a 5 s socket read timeout bound each network wait of the
		// report thread.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
		HttpConnectionParams.setSoTimeout(httpParameters, 5000);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpPost post = new HttpPost(
				"http://203.0.113.76:88/ErrorLog.ashx");
		// The error text is sent as a UTF-8 request body with no other fields.
		StringEntity paras = new StringEntity(errorString, "UTF-8");
		post.setEntity(paras);

		httpClient.execute(post);
	}

}
