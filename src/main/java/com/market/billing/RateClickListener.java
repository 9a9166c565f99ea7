/*
 * Opens the app's store page when the dialog's rate button is clicked, using the activity captured
 * at dialog creation as the context.
 */
package com.market.billing;

import android.app.Activity;
import android.content.DialogInterface;

class RateClickListener implements DialogInterface.OnClickListener {
	final PremiumUpgradeManager manager;
	final Activity activity;

	RateClickListener(PremiumUpgradeManager manager, Activity activity) {
		this.manager = manager;
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		manager.openMarketPage(activity);
	}
}
