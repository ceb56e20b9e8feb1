// Stand-in for the TalkingData SDK: its classes log each call under the tag "TalkingData".
package com.tendcloud.tenddata;

import android.util.Log;

import java.util.Map;

public class TalkingDataGA {
	static final String TAG = "TalkingData";

	static void log(String call) {
		Log.i(TAG, call);
	}

	public static void onEvent(String eventId, Map<String, Object> eventData) {
		log("TalkingDataGA.onEvent " + eventId + " " + eventData);
	}
}
