// Stand-in for a MobileAppTracker event: it keeps what was set, as text.
package com.mobileapptracker;

public class MATEvent {
	private String mText;

	public MATEvent(String name) {
		mText = name;
	}

	public MATEvent withRevenue(double revenue) {
		mText += " revenue=" + revenue;
		return this;
	}

	public MATEvent withCurrencyCode(String currencyCode) {
		mText += " " + currencyCode;
		return this;
	}

	public MATEvent withReceipt(String receiptData, String receiptSignature) {
		mText += " receipt=" + receiptData + " signature=" + receiptSignature;
		return this;
	}

	@Override
	public String toString() {
		return mText;
	}
}
