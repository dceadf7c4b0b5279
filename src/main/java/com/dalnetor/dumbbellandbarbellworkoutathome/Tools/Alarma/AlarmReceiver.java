/*
 * Turns an alarm broadcast into an AlarmNotification activity by copying the alarm data from the
 * received intent into a new intent and starting it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Alarma;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {
	private final String TAG = "AlarmMe";

	@Override
	public void onReceive(Context c, Intent i) {
		Intent notificationIntent = new Intent(c, AlarmNotification.class);
		Alarm alarm = new Alarm(c);
		alarm.fromIntent(i);
		alarm.toIntent(notificationIntent);
		// NEW_TASK is needed because a receiver's Context is not an activity; SINGLE_TOP reuses an
		// AlarmNotification already on top instead of stacking another.
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Log.i(TAG, "AlarmReceiver.onReceive('"+alarm.getTitle()+"')");
		c.startActivity(notificationIntent);
	}
}
