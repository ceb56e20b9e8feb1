// Stand-in for Google Analytics' product action: it keeps what was set.
package com.google.android.gms.analytics.ecommerce;

import java.util.LinkedHashMap;
import java.util.Map;

public class ProductAction {
	public static final String ACTION_PURCHASE = "purchase";

	/**
	 * The public values map exists only in this stub; the real class keeps its fields internal.
	 */
	public final Map<String, String> values = new LinkedHashMap<String, String>();

	public ProductAction(String action) {
		values.put("productAction", action);
	}

	public ProductAction setTransactionId(String transactionId) {
		values.put("transactionId", transactionId);
		return this;
	}

	public ProductAction setTransactionAffiliation(String affiliation) {
		values.put("transactionAffiliation", affiliation);
		return this;
	}

	public ProductAction setTransactionRevenue(double revenue) {
		values.put("transactionRevenue", "" + revenue);
		return this;
	}
}
