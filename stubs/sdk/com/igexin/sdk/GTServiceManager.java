/*
 * Stand-in for the Getui push SDK's com.igexin.sdk.GTServiceManager (Getui publishes only in its own
 * repository): the core that the app's push service (BSPushService) forwards its lifecycle to. The push
 * server cannot be reached on this device, so a started push service stops itself at once.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class GTServiceManager {

	private static GTServiceManager instance;

	private GTServiceManager() {
	}

	public static synchronized GTServiceManager getInstance() {
		if (instance == null) {
			instance = new GTServiceManager();
		}
		return instance;
	}

	public void onCreate(Service service) {
	}

	/** No push connection can be opened: the service stops and is not restarted. */
	public int onStartCommand(Service service, Intent intent, int flags, int startId) {
		service.stopSelf(startId);
		return Service.START_NOT_STICKY;
	}

	/** Offers no binding. */
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onDestroy() {
	}

	public void onLowMemory() {
	}
}
