package com.market.billing;

/** Stand-in for the billing helper's inventory callback. */
public interface QueryInventoryFinishedListener {
	public void onQueryInventoryFinished(IabResult result, Inventory inventory);
}
