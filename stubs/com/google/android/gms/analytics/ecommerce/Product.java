// Stand-in for Google Analytics' product: it keeps what was set.
package com.google.android.gms.analytics.ecommerce;

import java.util.LinkedHashMap;
import java.util.Map;

public class Product {
	public final Map<String, String> values = new LinkedHashMap<String, String>();

	/**
	 * Full names here, whereas Google Analytics' Product stores short keys such as nm and pr.
	 */
	private Product set(String name, Object value) {
		values.put(name, String.valueOf(value));
		return this;
	}

	public Product setId(String id) {
		return set("id", id);
	}

	public Product setName(String name) {
		return set("name", name);
	}

	public Product setCategory(String category) {
		return set("category", category);
	}

	public Product setBrand(String brand) {
		return set("brand", brand);
	}

	public Product setPrice(double price) {
		return set("price", price);
	}

	public Product setCouponCode(String couponCode) {
		return set("couponCode", couponCode);
	}

	public Product setQuantity(int quantity) {
		return set("quantity", quantity);
	}
}
