package com.market.billing;

/** Stand-in for a billing purchase record. */
public class Purchase {
	private final String itemType;
	private final String sku;
	private final String payload;

	/**
	 * Takes the sku as given rather than parsing it from purchase JSON.
	 */
	public Purchase(String itemType, String sku, String payload) {
		this.itemType = itemType;
		this.sku = sku;
		this.payload = payload;
	}

	public String getSku() {
		return sku;
	}

	public String getItemType() {
		return itemType;
	}

	public String getPayload() {
		return payload;
	}

	@Override
	public String toString() {
		return "Purchase(" + itemType + "): " + sku;
	}
}
