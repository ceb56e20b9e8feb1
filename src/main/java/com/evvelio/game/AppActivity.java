/*
 * Cocos2d-x game activity that creates the Google Play billing wrapper and an UpdateUtil on start.
 * It offers each activity result to the wrapper before Cocos2dxActivity, and tells the wrapper to
 * shut down before the activity itself is destroyed.
 */
package com.evvelio.game;

import android.content.Intent;
import android.os.Bundle;

import com.evvelio.utils.GooglePayUtil;
import com.evvelio.utils.UpdateUtil;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
	public GooglePayUtil mGooglePayUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGooglePayUtil = new GooglePayUtil(this);
		mGooglePayUtil.onCreate(savedInstanceState);
		new UpdateUtil(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result the wrapper claims is not passed on to Cocos2dxActivity.
		if (!mGooglePayUtil.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		mGooglePayUtil.onDestroy();
		super.onDestroy();
	}
}
