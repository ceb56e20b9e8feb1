// Stand-in for TalkingData's mission tracking: it logs each call.
package com.tendcloud.tenddata;

public class TDGAMission {
	public static void onBegin(String missionId) {
		TalkingDataGA.log("TDGAMission.onBegin " + missionId);
	}

	public static void onFailed(String missionId, String cause) {
		TalkingDataGA.log("TDGAMission.onFailed " + missionId + " " + cause);
	}
}
