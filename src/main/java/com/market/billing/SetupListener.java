/*
 * Runs after billing setup and, on success with a helper still present, starts the asynchronous
 * inventory query handled by the manager's InventoryListener.
 */
package com.market.billing;

class SetupListener implements OnIabSetupFinishedListener {
	final PremiumUpgradeManager manager;

	SetupListener(PremiumUpgradeManager manager) {
		this.manager = manager;
	}

		public void onSetupFinished(IabResult result) {
		// On setup failure no query runs, and the flag keeps its stored value.
		if (!result.isSuccess()) {
			return;
		}

		// Quit if the helper is gone.
		if (PremiumUpgradeManager.helper == null)
			return;

		// IAB is fully set up. Now, let's get an inventory of stuff we own.
		PremiumUpgradeManager.helper.queryInventoryAsync(manager.inventoryListener);
	}
}
