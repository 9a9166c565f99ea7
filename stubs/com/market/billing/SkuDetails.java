package com.market.billing;

/** Stand-in for the store's details of one sku; this helper never fetches any. */
public class SkuDetails {
	private final String sku;

	public SkuDetails(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
