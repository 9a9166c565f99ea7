package com.market.billing;

/** Stand-in for the billing helper's setup callback. */
public interface OnIabSetupFinishedListener {
	public void onSetupFinished(IabResult result);
}
