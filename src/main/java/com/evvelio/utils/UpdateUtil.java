/*
 * Compares a remote version file with the installed version code. When the server's code is
 * higher, it shows a dialog, downloads the APK into app-private storage with a progress dialog,
 * checks its signing certificates against the running app and hands it to the package installer.
 * The constructor must run first, because it sets the shared sInstance and progress dialog that
 * the static methods use. checkUpdateApk starts this chain on an AsyncTask and reports "1" or "-1"
 * to a Lua callback. launchMarket is a separate path that opens the store listing instead.
 */
package com.evvelio.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.PopupWindow;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUtil {

	/**
	 * Base URL comes from a system property with a fallback; the two paths below are appended
	 * directly, so it must end with a slash.
	 */
	public final static String SERVER_IP = System.getProperty("update.server",
			"http://203.0.113.10:8080/");

	public final static String SERVER_ADDRESS = SERVER_IP
			+ "spiralsGame/version/version.txt";

	public final static String UPDATESOFTADDRESS = SERVER_IP
			+ "spiralsGame/version/apk/slot.apk";

	private static UpdateUtil sInstance;
	private static final String TAG = "UpdateUtil";

	protected Activity mActivity;
	/**
	 * Last server version fetched, -1 after any failure; updateNewApk reuses it for its message
	 * and the file name.
	 */
	static int newVerCode;
	static PopupWindow popupWindow = null;
	static ProgressDialog m_progressDlg = null;
	static int localVercode = -1;
	public static String m_appNameStr = "slot";

	/**
	 * Lua function handle; runNativeCallback releases it after one call, so each checkUpdateApk
	 * call must pass a fresh handle.
	 */
	public static int luaCallback = 0;

	public UpdateUtil(Activity activity) {
		this.mActivity = activity;
		sInstance = this;
		m_progressDlg = new ProgressDialog(sInstance.mActivity);
		m_progressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 设置水平进度条
		m_progressDlg.setIndeterminate(false);// 设置进度条是否为不明确
		m_progressDlg.setCanceledOnTouchOutside(false);

	}

	public static void checkUpdateApk(int params) {
		luaCallback = params;
		new CheckUpdateTask().execute();
	}

	/**
	 * Looks up a fixed package name rather than the running package; if the lookup fails, the
	 * previous localVercode (initially -1) is returned.
	 */
	public static int getVersion() {
		try {
			PackageInfo pkInfo = sInstance.mActivity.getPackageManager()
					.getPackageInfo("com.qiku.game.global.android.tigerslot",
							0);
			localVercode = pkInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		return localVercode;
	}

	public static String getVersionName() {
		String verName = "";
		try {
			verName = sInstance.mActivity.getPackageManager().getPackageInfo(
					"com.qiku.game.global.android.tigerslot", 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return verName;
	}

	/**
	 * Blocking network call, so it must run off the UI thread, as CheckUpdateTask does. It expects
	 * a JSON body such as {"versionCode": 12}; any network or parse failure returns -1.
	 */
	public static int getServerVerCode() {

		newVerCode = -1;
		try {

			HttpGet httpGet = new HttpGet(SERVER_ADDRESS);

			HttpClient client = new DefaultHttpClient();

			HttpResponse httpres = client.execute(httpGet);

			String result = EntityUtils.toString(
					httpres.getEntity()/* 响应正文 */, "UTF-8")/* 响应的编码 */;

			JSONObject json = new JSONObject(result);
			newVerCode = json.getInt("versionCode");
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newVerCode;

	}

	/**
	 * An update is needed only when the server code is strictly greater, e.g. server 12 against
	 * local 11 gives true; a failed fetch (-1) is never greater than the -1 fallback or a real
	 * version code.
	 */
	public static boolean isNeedUpdate() {
		int serverVerCode = getServerVerCode();
		int localVercode = getVersion();
		if (serverVerCode > localVercode)
			return true;

		return false;
	}

	public static void updateNewApk() {
		String msg = "发现新版本：" + newVerCode;
		// The file name carries the new version, e.g. newVerCode 12 gives "slot_12", which
		// downFile writes and then installs.
		m_appNameStr = "slot_" + newVerCode;
		Dialog dialog = new AlertDialog.Builder(sInstance.mActivity)
				.setTitle("update").setMessage(msg)
				.setPositiveButton("confirm", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						 m_progressDlg.setTitle("downing");
						 m_progressDlg.setMessage("waiting..");
						 sInstance.downFile();
					}
				})
				.create();
		// The dialog has only a confirm button and cannot be dismissed, so the user's only choice
		// is to download.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}

	protected void downFile() {
		m_progressDlg.show();
		// Download and progress updates run on this plain background thread, not on the UI thread.
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(UPDATESOFTADDRESS);
				InputStream is = null;
				FileOutputStream fileOutputStream = null;
				try {
					HttpResponse response = client.execute(get);
					HttpEntity entity = response.getEntity();

					// When the length is unknown (negative), setProgress is skipped below and the
					// bar does not advance.
					long length = entity.getContentLength();

					m_progressDlg.setMax((int) length);

					is = entity.getContent();
					if (is != null) {
						fileOutputStream = mActivity.getApplicationContext()
								.openFileOutput(m_appNameStr,
										Context.MODE_WORLD_READABLE);
						// Copies in 1 KB chunks; count totals the bytes written so far, which
						// drives the progress bar against the max set above.
						byte[] buf = new byte[1024];
						int ch = -1, count = 0;
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							count += ch;
							if (length > 0) {
								m_progressDlg.setProgress(count);
							}
						}
					}

					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
					// The dialog is cancelled again in finally, so it closes on every exit path,
					// including exceptions.
					m_progressDlg.cancel();

					String apkPath = mActivity.getApplicationContext()
							.getFileStreamPath(m_appNameStr).getAbsolutePath();
					// A package whose package name or signers differ from the running app stays on
					// disk and is not offered for install.
					if (!hasMatchingSignature(apkPath)) {
						Log.e(TAG, "Downloaded package does not match the installed app");
						return;
					}

					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(mActivity
							.getApplicationContext().getFileStreamPath(
									m_appNameStr)),
							"application/vnd.android.package-archive");
					sInstance.mActivity.startActivity(intent);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					m_progressDlg.cancel();
					try {
						if (fileOutputStream != null)
							fileOutputStream.close();
						if (is != null)
							is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			};
		}.start();
	}

	/**
	 * Returns true only when the archive has signatures, its package name matches the running
	 * app's, and both signer arrays hold the same signatures in any order.
	 */
	private boolean hasMatchingSignature(String apkPath) {
		PackageManager pm = mActivity.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkPath,
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(
					mActivity.getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null
					|| !installed.packageName.equals(archive.packageName)) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Runs the blocking version check in the background, then reports the result and shows the
	 * dialog from onPostExecute.
	 */
	static class CheckUpdateTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			return isNeedUpdate();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// Lua receives "1" before the update dialog appears; "-1" covers both an
				// up-to-date app and a failed check.
				runNativeCallback("1");
				updateNewApk();
			} else {
				runNativeCallback("-1");
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Queued onto the GL thread where Lua runs; the handle is released after the single call.
	 */
	public static void runNativeCallback(final String params) {
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallback,
						params);
				Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallback);
			}
		});

	}

	/**
	 * Does nothing until an UpdateUtil has been constructed; if no app handles market: URIs, a
	 * toast is shown instead.
	 */
	public static void launchMarket() {
		Log.d(TAG, "LaunchMarket");
		if (sInstance != null) {
			sInstance.mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String packageName = sInstance.mActivity.getPackageName();
					Log.d(TAG, "Package Name " + packageName);
					Uri uri = Uri.parse("market://details?id=" + packageName);
					Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW,
							uri);
					try {
						sInstance.mActivity.startActivity(myAppLinkToMarket);

					} catch (ActivityNotFoundException e) {
						Toast.makeText(sInstance.mActivity,
								" unable to find market app", Toast.LENGTH_LONG)
								.show();
					}
				}
			});
		}
	}

}
