/*
 * Shows centered toasts through one shared Toast, so each call replaces the last one's text
 * instead of queuing another.
 */
package com.solvonex.widgets.digipet.database;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastHelper {
	private static Toast toast;

	public static void showToast(Context context, String text, int duration) {
		if (toast == null) {
			toast = Toast.makeText(context, text, duration);
		} else {
			toast.setText(text);
		}
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

}
