/*
 * Tests UpdateUtil against a local HTTP server on the port of UpdateUtil.SERVER_IP, serving
 * spiralsGame/version/version.txt and spiralsGame/version/apk/slot.apk. The tests check the
 * version read from the manifest, and that no dialog appears when nothing is served or version 1
 * is served. With version 2 served, they expect a confirm dialog and a download to slot_2, with an
 * install intent only when the archive's signature matches the installed package's. The last test
 * checks that the market page opens for the package.
 */
package com.evvelio.utils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import updateserver.UpdateServer;

public class UpdateUtilTest extends AppTestBase {
	static final String PACKAGE = "com.qiku.game.global.android.tigerslot";
	static final File SERVED = new File("stubs/update-server");
	HttpServer server;

	void serve(File folder) throws Exception {
		server = UpdateServer.start(folder, URI.create(UpdateUtil.SERVER_IP).getPort());
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
		// The app name is static and outlives the test, so it is reset to "slot" for the next one.
		UpdateUtil.m_appNameStr = "slot";
	}

	@Test
	public void versionComesFromTheManifest() {
		launch(true);
		assertEquals(1, UpdateUtil.getVersion());
		assertEquals("1.0", UpdateUtil.getVersionName());
	}

	@Test
	public void noUpdateWhenTheServerIsNotNewerOrNotThere() throws Exception {
		launch(true);
		// Nothing is served on the port yet, and the test expects Lua to get -1.
		UpdateUtil.checkUpdateApk(4);
		waitFor("Lua", "function 4(-1)");
		File folder = Files.createTempDirectory("update").toFile();
		new File(folder, "spiralsGame/version").mkdirs();
		// Version 1 equals the installed versionCode (see versionComesFromTheManifest), so it is
		// not newer.
		Files.write(new File(folder, "spiralsGame/version/version.txt").toPath(), "{\"versionCode\": 1}".getBytes());
		serve(folder);
		UpdateUtil.checkUpdateApk(5);
		waitFor("Lua", "function 5(-1)");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Lua checks against the served version 2, the user confirms, and the app downloads the archive so signed. */
	Intent update(String archiveSignature) throws Exception {
		launch(true);
		serve(SERVED);
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		// The installed package is signed 0a0b; the archive gets the signature passed in, and the
		// app compares the two.
		pm.getInternalMutablePackageInfo(PACKAGE).signatures = new Signature[] { new Signature("0a0b") };
		PackageInfo archive = new PackageInfo();
		archive.packageName = PACKAGE;
		archive.signatures = new Signature[] { new Signature(archiveSignature) };
		File apk = app.getFileStreamPath("slot_2");
		// Lets the app read the downloaded file's package info, including its signatures.
		pm.setPackageArchiveInfo(apk.getPath(), archive);

		UpdateUtil.checkUpdateApk(6);
		waitFor("Lua", "function 6(1)");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The test expects the dialog message to end with the served version, 2.
		assertEquals("发现新版本：2", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertSame(UpdateUtil.m_progressDlg, ShadowDialog.getLatestDialog());
		// Polls up to 200 times 25 ms. It stops early once an activity was started (the install)
		// or a "does not match" line is logged (the signature mismatch).
		for (int i = 0; i < 200 && shadowOf(activity).peekNextStartedActivity() == null
				&& !logged("UpdateUtil", "does not match"); i++) {
			Thread.sleep(25);
		}
		// The download is checked byte for byte against the served APK whether or not it is later
		// installed.
		assertArrayEquals(Files.readAllBytes(new File(SERVED, "spiralsGame/version/apk/slot.apk").toPath()),
				Files.readAllBytes(apk.toPath()));
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void confirmedUpdateIsSavedAndInstalled() throws Exception {
		Intent install = update("0a0b");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(app.getFileStreamPath("slot_2")), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void updateSignedByAnotherKeyIsNotInstalled() throws Exception {
		// 0c0d differs from the installed 0a0b, so no install activity starts.
		assertNull(update("0c0d"));
	}

	@Test
	public void marketPageOpensForThePackage() {
		launch(true);
		UpdateUtil.launchMarket();
		shadowOf(getMainLooper()).idle();
		assertEquals("market://details?id=" + PACKAGE, shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
