// Stand-in for Google Play services' check: available when the package com.google.android.gms is installed.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class GooglePlayServicesUtil {
	public static int isGooglePlayServicesAvailable(Context context) {
		int result = ConnectionResult.SUCCESS;
		try {
			// Only installation is checked; the real method also checks version and enabled state,
			// returning more codes.
			context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
		} catch (PackageManager.NameNotFoundException e) {
			result = ConnectionResult.SERVICE_MISSING;
		}
		Log.i("GooglePlayServices", "isGooglePlayServicesAvailable " + result);
		return result;
	}

	public static boolean isUserRecoverableError(int errorCode) {
		return errorCode == ConnectionResult.SERVICE_MISSING;
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity).setMessage("Get Google Play services (error " + errorCode + ")")
				.create();
	}
}
