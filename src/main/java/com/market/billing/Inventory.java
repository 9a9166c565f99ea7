/*
 * Holds purchases and SKU details in two maps keyed by SKU, filled by the add methods and read
 * back by SKU or by item type.
 */
package com.market.billing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
	Map skuDetails = new HashMap();
	Map purchases = new HashMap();
	
	Inventory() {
	}
	
	public Purchase getPurchase(String sku) {
		return (Purchase) purchases.get(sku);
	}

	void addPurchase(Purchase p) {
		// A second purchase with the same SKU replaces the first.
		purchases.put(p.getSku(), p);
	}
	
	void addSkuDetails(SkuDetails d) {
		skuDetails.put(d.getSku(), d);
	}
	
	List getSkusOfType(String itemType) {
		List result = new ArrayList();
		// Only purchases are scanned, not skuDetails, so a SKU is listed only if it was bought;
		// the list is empty when nothing matches.
		for (Purchase p : (Collection<Purchase>) purchases.values()) {
			if (p.getItemType().equals(itemType)) result.add(p.getSku());
		}
		return result;
	}
}
