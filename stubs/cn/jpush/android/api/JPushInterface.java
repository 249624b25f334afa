/*
 * Stand-in for the JPush push-service client (cn.jpush.android.api.JPushInterface), which no
 * registry serves. There is no push server: init() makes a registration id once, keeps it in
 * its own SharedPreferences and announces it to the app with the registration broadcast, as the
 * app's PushReceiver expects. Push messages reach PushReceiver as broadcasts with the actions
 * and extras below.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";

	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";

	private static final String TAG = "JPushInterface";
	private static final String PREFS = "jpush_client";
	private static final String KEY_REGISTRATION_ID = "registrationId";

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** Registers this install: makes the registration id on first use and announces it. */
	public static void init(Context context) {
		if (!getRegistrationID(context).isEmpty()) {
			return;
		}
		// The id is a random UUID made on the device, while the JPush SDK gets it from the JPush
		// server.
		String regId = UUID.randomUUID().toString().replace("-", "");
		prefs(context).edit().putString(KEY_REGISTRATION_ID, regId).commit();
		Log.i(TAG, "registered, id=" + regId);

		String pkg = context.getPackageName();
		Intent intent = new Intent(ACTION_REGISTRATION_ID);
		intent.addCategory(pkg);
		intent.setPackage(pkg);
		intent.putExtra(EXTRA_REGISTRATION_ID, regId);
		context.sendBroadcast(intent);
	}

	/** The kept registration id, or "" before init. */
	public static String getRegistrationID(Context context) {
		return prefs(context).getString(KEY_REGISTRATION_ID, "");
	}

	/**
	 * This is empty here, but in the JPush SDK onPause and onResume report usage statistics.
	 */
	public static void onPause(Context context) {
	}

	public static void onResume(Context context) {
	}

	/**
	 * This only logs, where the JPush SDK reports the opened notification to its server.
	 */
	public static void reportNotificationOpened(Context context, String msgId) {
		Log.i(TAG, "notification opened, msgId=" + msgId);
	}
}
