/*
 * Callback for the end of a purchase flow, implemented by PurchaseListener.
 */
package com.market.billing;

// Listener that's called when a purchase flow finishes
public interface PurchaseFinishedListener {
	public void onPurchaseFinished(IabResult result, Purchase info);
}
