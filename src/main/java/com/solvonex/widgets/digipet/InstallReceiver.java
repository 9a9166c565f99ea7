/*
 * Handles package broadcasts by raising the needsFullRefresh flag on the shared application
 * object. That object must be a PetWidgetApp, or the cast throws. This receiver only ever sets the
 * flag.
 */
package com.solvonex.widgets.digipet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * A package was added or installed: the launcher may have rebuilt its widgets, so the next
 * visible redraw pushes full views, as after a wake.
 */
public class InstallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("InstallReceiver", "Package installed " + intent.getData());
		((PetWidgetApp) context.getApplicationContext()).needsFullRefresh = true;
	}

}
