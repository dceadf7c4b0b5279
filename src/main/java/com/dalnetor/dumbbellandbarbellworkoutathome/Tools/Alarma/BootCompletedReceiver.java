/*
 * Responds to each broadcast only by constructing an AlarmListAdapter with the receiver's context
 * and keeping no reference to it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Alarma;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootCompletedReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context c, Intent i) {
		new AlarmListAdapter(c);
	}
}
