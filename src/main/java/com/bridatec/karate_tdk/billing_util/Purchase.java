/*
 * Parses a purchase data JSON string once and keeps the raw text for toString, with productId as
 * the SKU and the developer payload.
 */
package com.bridatec.karate_tdk.billing_util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it (its purchase data JSON).
 */
public class Purchase {
	private final String json;
	private final String sku;
	private final String developerPayload;

	Purchase(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		this.json = json;
		// getString throws JSONException when productId is absent, and callers treat that as a
		// parse failure. optString gives an empty string for a missing payload.
		sku = o.getString("productId");
		developerPayload = o.optString("developerPayload");
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	@Override
	public String toString() {
		return "Purchase: " + json;
	}
}
