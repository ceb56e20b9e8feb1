/*
 * Passes game events to the TalkingData game-analytics SDK through static calls: account identity
 * and level, coin rewards and spends, theme sessions recorded as missions, and custom events. The
 * class keeps no state of its own.
 */
package com.evvelio.utils;

import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAItem;
import com.tendcloud.tenddata.TDGAMission;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;

import java.util.HashMap;
import java.util.Map;

public class TalkDataUtil {
	// 设置账号
	public static void setAccount(String userId, String fbId, int level) {

		TDGAAccount tdAccount = TDGAAccount.setAccount(userId);
		// The account is TYPE1 only when a non-null, non-empty fbId is given; a null or empty fbId
		// marks it anonymous.
		if (fbId != null && !fbId.equals("")) {
			tdAccount.setAccountType(TDGAAccount.AccountType.TYPE1);
		} else {
			tdAccount.setAccountType(TDGAAccount.AccountType.ANONYMOUS);
		}
		tdAccount.setLevel(level);
	}
	// 赢币统计
	public static void winCoin(int num, String reason) {
		TDGAVirtualCurrency.onReward(num,reason);
	}

	// 消币统计
	public static void consumeCoin(String itemType, int coinNum) {
		// Item name is built from itemType, e.g. itemType "7" gives "themeId_7", logged as one
		// unit that cost coinNum coins.
		String item = "themeId_" + itemType;
		TDGAItem.onPurchase(item, 1, coinNum);
	}


	// 主题初始化；
	public static void onBegin(int themeId) {

		String theme = "theme_" + themeId;
		TDGAMission.onBegin(theme);
	}

	// 主题退出；
	public static void onQuit(int themeId) {

		// Closes the mission opened by onBegin as failed with reason "quit", so both methods must
		// build the same "theme_" + id name.
		String theme = "theme_" + themeId;
		TDGAMission.onFailed(theme, "quit");
	}
	/**
	 * All four values go through unchanged as strings under fixed keys, grouped under eventId.
	 */
	public static void recordCostomEvent(String eventId,String level,String themeId,String coinNum,String eventName){
		Map<String, Object> eventData = new HashMap<String, Object>();
	    eventData.put("level", level);
	    eventData.put("themeId", themeId);
	    eventData.put("coin", coinNum);
	    eventData.put("eventName", eventName);
	    TalkingDataGA.onEvent(eventId, eventData);
	}

}
