/*
 * Stand-in for Alibaba's com.alibaba.sdk.android.utils.AMSDevReporter (Alibaba Mobile Services utilities,
 * not in any registry it can be had from): reports in the background which AMS SDK an app uses. No AMS
 * server is reachable from here, so the report is only written to the log.
 */
package com.alibaba.sdk.android.utils;

import android.content.Context;
import android.util.Log;

public class AMSDevReporter {

	/** The AMS SDKs that can be reported. */
	public enum AMSSdkTypeEnum {
		AMS_MAC
	}

	public static void asyncReport(Context context, AMSSdkTypeEnum type) {
		Log.d("AMSDevReporter", "sdk in use: " + type);
	}
}
