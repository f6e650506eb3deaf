/*
 * Base Android service that cannot be bound, since onBind returns null, and that requires each
 * subclass to provide reconnect.
 */
package com.lanrilix.android.logic.imservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class ManagedService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public abstract void reconnect();
}
