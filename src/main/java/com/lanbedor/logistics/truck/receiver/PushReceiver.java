/*
 * Receives push-service broadcasts and handles each by its intent action. A new registration id is
 * stored in preferences under "jpushId". A custom message is parsed from JSON into a PushMsgEntity
 * and shown as a status-bar notification. An opened notification is reported back to the push
 * service. Custom messages also set the stored has-message flag and send ACTION_REFRESH_MSG_POINT
 * to MainAty so its red dot can update; the handlers for received and opened notifications are
 * empty, and unknown actions are only logged.
 */
package com.lanbedor.logistics.truck.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.lanbedor.logistics.truck.R;
import com.lanbedor.logistics.truck.activity.MainAty;
import com.lanbedor.logistics.truck.entity.PushMsgEntity;
import com.lanbedor.logistics.truck.utils.Constant;
import com.lanbedor.logistics.truck.utils.LogUtils;
import com.lanbedor.logistics.truck.utils.SPUtils;
import com.lanbedor.logistics.truck.utils.UIUtils;
import com.google.gson.Gson;

public class PushReceiver extends BroadcastReceiver {

	private NotificationManager mNotificationManager;

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// The manager is fetched once per receiver instance; toastNotification uses it and relies
		// on it being set here first.
		if (mNotificationManager == null) {
			mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		Bundle bundle = intent.getExtras();
		LogUtils.w("onReceive : " + intent.getAction());
		LogUtils.w("extras : " + bundle.getString(JPushInterface.EXTRA_EXTRA));

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			SPUtils.putString(context, "jpushId", regId);
			LogUtils.w("Jpush registration id=" + regId);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			receivingCustomMsg(context, bundle);
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			receivingNotification(context, bundle);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			JPushInterface.reportNotificationOpened(context, bundle.getString(JPushInterface.EXTRA_MSG_ID));
			openNotification(context, bundle);
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
		} else {
			LogUtils.w("Unhandled intent - " + intent.getAction());
		}
	}

	// 接收到自定义消息
	private void receivingCustomMsg(Context context, Bundle bundle) {
		String pushMessage = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		LogUtils.w("接收到推送下来的自定义消息: " + pushMessage);
		Gson gson = new Gson();
		// The message body must be JSON that fits PushMsgEntity, whose title, content and business
		// type drive the notification; the has-message flag is then saved before MainAty is told
		// to refresh, so a refresh that reads the flag sees true.
		PushMsgEntity pMsg = gson.fromJson(pushMessage, PushMsgEntity.class);

		// 下发通知栏消息
		toastNotification(context, pMsg);

		// 设置当前消息有新消息
		SPUtils.saveIsHaveMsg(context, true);

		// 刷新红点
		UIUtils.sendMsg("MainAty", Constant.ACTION_REFRESH_MSG_POINT);

	};

	// 下发通知栏消息
	@SuppressWarnings("deprecation")
	private void toastNotification(Context context, PushMsgEntity pMsg) {
		int icon = R.drawable.ic_luncher_notifycation;
		// 状态栏提示信息(图标，提示信息，系统当前时间)
		Notification notification = new Notification(icon, context.getResources().getString(R.string.app_name), System
				.currentTimeMillis());
		// Auto-cancel removes the notification once it is tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;// 使用系统声音和振动
		// 下拉菜单显示的信息(标题，内容)
		CharSequence contentTitle = pMsg.getTitle();
		CharSequence contentText = pMsg.getContent();
		// 跳转
		Intent notificationIntent = new Intent();
		notificationIntent.putExtra("flag", "通知");
		LogUtils.i("getBusinessType = " + pMsg.getBusinessType());
		// Business types 0 and 1 both open MainAty, and only when user info is stored; for any
		// other type, or with no stored user, no target class is set on the intent.
		switch (pMsg.getBusinessType()) {
		case 0:
			if (SPUtils.getUserInfo(context) != null)
				notificationIntent.setClass(context, MainAty.class);
			break;
		case 1:
			if (SPUtils.getUserInfo(context) != null)
				notificationIntent.setClass(context, MainAty.class);
			break;
		}
		// NEW_TASK is needed to start an activity from a receiver's context, and CLEAR_TOP reuses
		// an open MainAty by finishing the activities above it. Every notification uses request
		// code 0 and the same target, so they share one PendingIntent, and FLAG_UPDATE_CURRENT
		// replaces its extras with the latest ones.
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		// 意图(上下文，请求码，意图对象，标记)
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// The notification id below comes from the current time cast to int, so each message
		// normally gets a new id and does not replace the previous notification.
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		// 发送状态栏通知
		mNotificationManager.notify((int) System.currentTimeMillis(), notification);
	}

	// 接收到推送通知
	private void receivingNotification(Context context, Bundle bundle) {
	}

	// 打开推送通知
	private void openNotification(Context context, Bundle bundle) {
	}
}
