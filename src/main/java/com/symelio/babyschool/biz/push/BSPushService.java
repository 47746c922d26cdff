/*
 * Forwards each Service lifecycle call to the Getui GTServiceManager singleton, so the SDK's work
 * runs inside this service.
 */
package com.symelio.babyschool.biz.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.GTServiceManager;

/**
 * The app's own Getui push service; the Getui SDK runs inside it.
 */
public class BSPushService extends Service {

	@Override
	public void onCreate() {
		super.onCreate();
		GTServiceManager.getInstance().onCreate(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// The SDK's return value decides the restart behaviour, in place of the value from super.
		return GTServiceManager.getInstance().onStartCommand(this, intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is handed entirely to the SDK.
		return GTServiceManager.getInstance().onBind(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		GTServiceManager.getInstance().onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		GTServiceManager.getInstance().onLowMemory();
	}
}
