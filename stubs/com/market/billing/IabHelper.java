package com.market.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the store's in-app billing helper. No store is reachable here, so it answers
 * unpaid: setup succeeds, the inventory holds no purchase and a purchase flow fails. Only a
 * test's own call to {@link #allowPurchase} lets a later flow succeed.
 */
public class IabHelper {
	static final String ITEM_TYPE_INAPP = "inapp";

	private static final Set<String> payable = new HashSet<String>();
	private static final Set<String> owned = new HashSet<String>();

	public IabHelper(Context context, String publicKey) {
	}

	/** For tests only: the next purchase flow for this sku is paid. */
	public static void allowPurchase(String sku) {
		payable.add(sku);
	}

	/** Nothing is logged by this stand-in. */
	public void enableDebugLogging(boolean enable) {
	}

	/**
	 * The listener runs before this call returns, unlike the store helper, which reports setup
	 * later from the billing service.
	 */
	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onSetupFinished(new IabResult(IabResult.OK, "Setup successful."));
	}

	/**
	 * This also answers at once on the calling thread, though the store helper runs its inventory
	 * query in the background.
	 */
	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		Inventory inventory = new Inventory();
		for (String sku : owned) {
			inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, sku, ""));
		}
		listener.onQueryInventoryFinished(new IabResult(IabResult.OK, "Inventory refresh successful."), inventory);
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			PurchaseFinishedListener listener, String payload) {
		if (!payable.remove(sku)) {
			listener.onPurchaseFinished(new IabResult(IabResult.ERROR, "No billing service here: " + sku + " is not paid."), null);
			return;
		}
		owned.add(sku);
		listener.onPurchaseFinished(new IabResult(IabResult.OK, "Purchase successful."), new Purchase(ITEM_TYPE_INAPP, sku, payload));
	}

	/** No purchase screen is ever started, so no activity result belongs to this helper. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
