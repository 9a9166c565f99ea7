/*
 * Pauses widget updates when the screen turns off and restarts them on wake with a full refresh,
 * ignoring any wake within 500 ms of the last one handled.
 */
package com.solvonex.widgets.digipet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ScreenReceiver extends BroadcastReceiver {

	/**
	 * Static, so the state outlives any one receiver instance.
	 */
	private static boolean screenOn = true;
	private static long lastWake = 0;
	private static int delay = 500;
	
	public static boolean isScreenOn() {
		return screenOn;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			screenOn = false;
			Log.d("Check", "Screen went OFF");
			PetWidgetApp.stopUpdateAlarm();
		} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			screenOn = true;
			Log.d("Check", "Screen went ON");
			long now = System.currentTimeMillis();
			// Example: with wakes at 1000 and 1300 ms, the second is skipped and the running alarm
			// is left as is.
			if (lastWake + delay < now) {
				lastWake = now;
				PetWidgetApp.stopUpdateAlarm();
				((PetWidgetApp)(PetWidgetApp.getContext().getApplicationContext())).needsFullRefresh = true;
				PetWidgetApp.startUpdateAlarm(1000);
			}
		}
	

	}

}
