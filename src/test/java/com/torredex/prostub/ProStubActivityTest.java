/*
 * Drives the launcher screen under Robolectric through the helpers in Start. Each test fakes the
 * main app's installed version or running task, launches the activity, then idles the main looper.
 * The licence result reaches the screen only once the looper is idled, so the button, text,
 * started intent or broadcasts are checked after that step.
 */
package com.torredex.prostub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ProStubActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void screenChecksTheLicenceThenOffersInstallUpdateOrOpen() {
		// a package without a version name is not taken for the main app
		Start.installMainApp(app, null, 430);
		final ActivityController<ProStubActivity> controller = Start.launch();
		assertScreen(controller.get(), R.string.checking_winamp_license, false, "");
		idle();
		assertScreen(controller.get(), R.string.install_winamp, true, R.string.install_text_3);

		Start.installMainApp(app, "4.2.9", 429);
		// Pausing and resuming reruns the check: the button drops back to the checking label and
		// is disabled, while text 3 keeps the earlier install wording until idle.
		controller.pause().resume();
		assertScreen(controller.get(), R.string.checking_winamp_license, false,
				R.string.install_text_3);
		idle();
		assertScreen(controller.get(), R.string.update_winamp, true, R.string.update_launch_text_3);

		// Code 429 gets update and 430 gets open, so the cut-off between the two offers lies
		// between these codes.
		Start.installMainApp(app, "4.3.0", 430);
		controller.pause().resume();
		idle();
		assertScreen(controller.get(), R.string.open_winamp, true, R.string.update_launch_text_3);
	}

	@Test
	public void tapInstallsUpdatesOrOpensTheMainApp() {
		// With no package installed, and again at 429, the tap opens the main app's store page
		// rather than launching it.
		final Uri market = Uri.parse("market://details?id=" + Start.MAIN_APP);
		assertEquals(market, tap().getData());
		Start.installMainApp(app, "4.2.9", 429);
		assertEquals(market, tap().getData());

		Start.installMainApp(app, "4.3.0", 430);
		final Intent open = tap();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(new ComponentName(Start.MAIN_APP, Start.MAIN_APP + ".SplashScreenActivity"),
				open.getComponent());
		// getFlags returns the whole bitmask, so the open intent must carry exactly these four
		// flags and no others.
		assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED,
				open.getFlags());
		// the licence server stand-in refuses, so the promo stays on
		assertFalse(open.hasExtra("disablePromo"));
	}

	@Test
	public void refusedLicenceRefreshesTheMainAppOnlyWhenItRuns() {
		// Without a running main-app task, the refusal sends no broadcast at all.
		Start.launch();
		idle();
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

		Start.reportMainAppRunning(app);
		final ProStubActivity activity = Start.launch().get();
		idle();
		final List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		assertEquals(1, broadcasts.size());
		assertEquals(Start.MAIN_APP + ".LICENSE_CHECK_REFRESH", broadcasts.get(0).getAction());
		assertTrue(broadcasts.get(0).getBooleanExtra("licenseCheck", false));
		// the refusal still reached the screen through its handler
		assertTrue(activity.findViewById(R.id.btn_install_upgrade).isEnabled());
	}

	/**
	 * Launches a fresh screen, idles, clicks and returns the intent that was started. It asserts
	 * that this intent carries from_stub true and that nothing else was started.
	 */
	private Intent tap() {
		final ProStubActivity activity = Start.launch().get();
		idle();
		activity.findViewById(R.id.btn_install_upgrade).performClick();
		final Intent started = shadowOf(app).getNextStartedActivity();
		assertTrue(started.getBooleanExtra("from_stub", false));
		assertNull(shadowOf(app).getNextStartedActivity());
		return started;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * text may be a string resource id or a literal: an Integer goes through getString, anything
	 * else is compared as given, like the empty text shown before the first check.
	 */
	private static void assertScreen(final ProStubActivity activity, final int button,
			final boolean enabled, final Object text) {
		final Button btn = activity.findViewById(R.id.btn_install_upgrade);
		final TextView txt3 = activity.findViewById(R.id.txt_install_update_3);
		assertEquals(activity.getString(button), btn.getText().toString());
		assertEquals(enabled, btn.isEnabled());
		assertEquals(text instanceof Integer ? activity.getString((Integer) text) : text,
				txt3.getText().toString());
	}
}
