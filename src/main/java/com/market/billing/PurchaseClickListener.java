/*
 * Starts the purchase flow for the premium SKU when the dialog's buy button is clicked, and routes
 * the result to the manager's PurchaseListener.
 */
package com.market.billing;

import android.app.Activity;
import android.content.DialogInterface;

class PurchaseClickListener implements DialogInterface.OnClickListener {
	final PremiumUpgradeManager manager;
	final Activity activity;

	PurchaseClickListener(PremiumUpgradeManager manager, Activity activity) {
		this.manager = manager;
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		// the developer payload is left empty
		String payload = "";

		// Request code 10001 tags this flow; its result comes back through handleActivityResult,
		// which the host activity must call.
		PremiumUpgradeManager.helper.launchPurchaseFlow(activity, "premium", 10001,
				manager.purchaseListener, payload);
	}
}
