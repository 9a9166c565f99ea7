/*
 * Decides whether widgets can be seen by asking the system keyguard service whether the lock
 * screen is locked, so callers need a Context that can reach system services.
 */
package com.solvonex.widgets.digipet;

import android.app.KeyguardManager;
import android.content.Context;

/**
 * Tells whether the home screen, and so the widgets, can be seen.
 */
public class AppState {

	/**
	 * False while the keyguard is locked, since the widgets are then hidden behind it.
	 */
	public static boolean isWidgetVisible(Context context) {
		KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		return !keyguard.isKeyguardLocked();
	}
}
