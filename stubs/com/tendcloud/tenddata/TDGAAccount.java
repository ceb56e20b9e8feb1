// Stand-in for TalkingData's game account: it logs each call.
package com.tendcloud.tenddata;

public class TDGAAccount {
	public enum AccountType {
		/**
		 * Only two of the real SDK's account types are declared here.
		 */
		ANONYMOUS, TYPE1
	}

	private final String mAccountId;

	private TDGAAccount(String accountId) {
		mAccountId = accountId;
	}

	public static TDGAAccount setAccount(String accountId) {
		TalkingDataGA.log("TDGAAccount.setAccount " + accountId);
		return new TDGAAccount(accountId);
	}

	public void setAccountType(AccountType type) {
		TalkingDataGA.log("TDGAAccount.setAccountType " + mAccountId + " " + type);
	}

	public void setLevel(int level) {
		TalkingDataGA.log("TDGAAccount.setLevel " + mAccountId + " " + level);
	}
}
