/*
 * Handles broadcasts from the Getui push SDK (com.igexin), branching on the integer "action"
 * extra. One action carries a payload: the receiver sends a feedback receipt for it, decodes the
 * payload as JSON through getExtra and analysisJsonData, and for a "SendPackage" action shows a
 * notification that opens MainActivity. Another action stores the client id in GlobalSetting.cid.
 * Every non-null payload is also appended, newline-terminated, to the static payloadData buffer,
 * which is shared across all receiver instances.
 */
package com.vallaria.widget;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.vallaria.model.PushExtraModel;
import com.vallaria.model.UserInfoModel;
import com.vallaria.pocketbuy.MainActivity;
import com.vallaria.pocketbuy.R;
import com.vallaria.utils.GlobalSetting;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {
	public static StringBuilder payloadData = new StringBuilder();

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));

		switch (bundle.getInt("action")) {
		case 10001:
			// 获取透传数据
			byte[] payload = bundle.getByteArray("payload");

			String taskid = bundle.getString("taskid");
			String messageid = bundle.getString("messageid");

			// 第三方回执调用接口
			boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
			System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));

			if (payload != null) {
				// Decodes the bytes with the platform default charset.
				String data = new String(payload);
				analysisJsonData(context, data);
				Log.d("GetuiSdkDemo", "receiver payload : " + data);
				payloadData.append(data);
				payloadData.append("\n");
			}

			break;

		case 10002:
			GlobalSetting.cid = bundle.getString("clientid");
			break;

		default:
			break;
		}
	}

	/**
	 * The opt* getters fill in "" or 0 for missing keys. If the text is not valid JSON, the
	 * exception is caught and the model is returned as its constructor left it, so the caller's
	 * empty-Action check decides whether anything happens.
	 */
	private PushExtraModel getExtra(String szJson) {
		PushExtraModel pushExtraModel = new PushExtraModel();
		try {
			JSONObject jsonObject = new JSONObject(szJson);
			pushExtraModel.Action = jsonObject.optString("Action");
			pushExtraModel.Id = jsonObject.optInt("Id");
			pushExtraModel.Title = jsonObject.optString("Title");
			pushExtraModel.Content = jsonObject.optString("Content");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return pushExtraModel;
	}

	private void analysisJsonData(Context context, String szJson) {
		PushExtraModel pushExtraModel = getExtra(szJson);
		if (!TextUtils.isEmpty(pushExtraModel.Action)) {
			if (pushExtraModel.Action.equals("SendPackage")) {
				// An existing user is left untouched. Only when no user is set is a placeholder
				// created, carrying just the pushed Id.
				if (GlobalSetting.user == null) {
					GlobalSetting.user = new UserInfoModel();
					GlobalSetting.user.Id = pushExtraModel.Id;
				}
				Intent intent = new Intent(context, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				intent.putExtra("fromPush", true);
				// The reload flag is set before the notification is posted, so it is already true
				// when the user taps it.
				GlobalSetting.isNeededReload = true;
				showNotification(context, intent, pushExtraModel.Title, pushExtraModel.Content);

			} else if (pushExtraModel.Action.equals("NewOrder")) {

			}
		}
	}

	private void showNotification(Context context, Intent intent, String szTitle, String szContent) {
		// With a fixed request code of 1 and FLAG_UPDATE_CURRENT, every push reuses one
		// PendingIntent and overwrites its extras.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setContentText(szContent).setContentIntent(contentIntent).setContentTitle(szTitle).setWhen(System.currentTimeMillis()).setPriority(Notification.PRIORITY_DEFAULT)
				.setOngoing(false).setDefaults(Notification.DEFAULT_ALL).setSmallIcon(R.drawable.icon);
		Notification notifi = builder.build();
		// FLAG_AUTO_CANCEL removes the notification once it is tapped.
		notifi.flags |= Notification.FLAG_AUTO_CANCEL;
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Because the id is always 100, each new push replaces the previous notification instead
		// of stacking.
		notificationManager.notify(100, notifi);
	}
}
