/*
 * Handles a finished purchase flow: it logs the result, stops on a missing helper, a failure or a
 * rejected verification, and sets the shared premium flag when the premium SKU was bought.
 */
package com.market.billing;

import android.util.Log;

class PurchaseListener implements PurchaseFinishedListener {
	final PremiumUpgradeManager manager;

	PurchaseListener(PremiumUpgradeManager manager) {
		this.manager = manager;
	}

	public void onPurchaseFinished(IabResult result, Purchase purchase) {
		// Logged before any check, so a failed flow may log a null purchase.
		Log.d("MarketUtils", "Purchase finished: " + result + ", purchase: " + purchase);

		// quit if the helper is gone
		if (PremiumUpgradeManager.helper == null)
			return;

		if (result.isFailure()) {
			PremiumUpgradeManager.logError("Error purchasing: " + result);
			return;
		}
		if (!manager.verifyPurchase(purchase)) {
			PremiumUpgradeManager.logError("Error purchasing. Authenticity verification failed.");
			return;
		}

		Log.d("MarketUtils", "Purchase successful.");

		if (purchase.getSku().equals("premium")) {
			Log.d("MarketUtils", "Purchase is premium upgrade. Congratulating user.");
			// Only the in-memory flag changes; preferences are written by the next inventory
			// query, not here.
			PremiumUpgradeManager.premiumUnlocked = true;
		}
	}
}
