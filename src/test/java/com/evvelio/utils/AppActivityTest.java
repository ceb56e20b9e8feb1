/*
 * Robolectric test that launches the game activity with billing available. It checks that the
 * analytics tracker exists and that billing setup succeeded and was logged. It then checks that
 * destroying the activity clears the billing helper and unbinds exactly one service connection.
 */
package com.evvelio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.evvelio.game.MyApplication;

import org.junit.Test;

public class AppActivityTest extends AppTestBase {
	@Test
	public void startsWithBillingSetUpAndDisposesOnDestroy() {
		launch(true);
		assertNotNull(MyApplication.tracker);
		GooglePayUtil util = activity.mGooglePayUtil;
		assertTrue(util.mHelper.mSetupDone);
		assertTrue(logged(GooglePayUtil.TAG, "Setup successful."));

		controller.destroy();
		assertNull(util.mHelper);
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
	}

}
