package com.bridatec.karate_tdk.billing_util;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases the user owns (only those whose signature verified), by SKU.
 */
public class Inventory {
	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	Inventory() {
	}

	/** The owned purchase of this SKU, or null. */
	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}

	void addPurchase(Purchase purchase) {
		// Purchases are keyed by SKU, so a second purchase of the same SKU replaces the first.
		purchases.put(purchase.getSku(), purchase);
	}
}
