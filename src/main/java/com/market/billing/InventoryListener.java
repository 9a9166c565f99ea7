/*
 * Receives the inventory query result and decides whether the premium SKU is owned and accepted,
 * then writes that answer to the shared static flag and to stored preferences, so later launches
 * start from it.
 */
package com.market.billing;

import com.solvonex.widgets.digipet.PetWidgetApp;

class InventoryListener implements QueryInventoryFinishedListener {
	final PremiumUpgradeManager manager;

	InventoryListener(PremiumUpgradeManager manager) {
		this.manager = manager;
	}

	public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
		// Quit if the helper is gone.
		if (PremiumUpgradeManager.helper == null)
			return;

		// Is it a failure?
		if (result.isFailure()) {
			// On failure nothing changes, and the flag keeps the value loaded from preferences by
			// the manager's constructor.
			return;
		}

		// Do we have the premium upgrade?
		Purchase purchase = inventory
				.getPurchase("premium");
		// A null purchase means the premium SKU is not owned, giving false; otherwise
		// verifyPurchase decides.
		PremiumUpgradeManager.premiumUnlocked = (purchase != null && manager
				.verifyPurchase(purchase));
		PremiumPrefs.setPremium(PetWidgetApp.getAppContext(), PremiumUpgradeManager.premiumUnlocked);
	}
}
