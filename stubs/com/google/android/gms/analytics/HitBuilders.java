// Stand-in for Google Analytics' hit builders: each builds the hit from what was set.
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilders {
	static class HitBuilder {
		final Map<String, String> mHit = new LinkedHashMap<String, String>();

		public Map<String, String> build() {
			return mHit;
		}
	}

	public static class EventBuilder extends HitBuilder {
		public EventBuilder setCategory(String category) {
			// Plain key names here, whereas the real builders use Measurement Protocol parameters
			// such as &ec and add a hit type.
			mHit.put("category", category);
			return this;
		}

		public EventBuilder setAction(String action) {
			mHit.put("action", action);
			return this;
		}
	}

	public static class ScreenViewBuilder extends HitBuilder {
		public ScreenViewBuilder addProduct(Product product) {
			for (Map.Entry<String, String> value : product.values.entrySet()) {
				mHit.put("product." + value.getKey(), value.getValue());
			}
			return this;
		}

		public ScreenViewBuilder setProductAction(ProductAction action) {
			mHit.putAll(action.values);
			return this;
		}
	}
}
