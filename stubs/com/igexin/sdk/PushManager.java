// Stand-in for the push SDK's PushManager; keeps the on/off state only and sends no messages
// (messages reach com.vallaria.widget.PushReceiver as broadcasts sent by a run or a test).
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
	private static PushManager sInstance;

	private boolean mInitialized;
	/** Current push state, readable by tests. */
	public boolean pushOn;

	public static synchronized PushManager getInstance() {
		if (sInstance == null)
			sInstance = new PushManager();
		return sInstance;
	}

	public void initialize(Context context) {
		mInitialized = true;
	}

	public void turnOnPush(Context context) {
		pushOn = true;
	}

	public void turnOffPush(Context context) {
		pushOn = false;
	}

	public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
		return mInitialized;
	}
}
