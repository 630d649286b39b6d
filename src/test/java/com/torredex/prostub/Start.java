/*
 * Runs the app by hand and supplies the fakes the other tests share. start reads system
 * properties, then installs the main app or marks it running through the package and
 * activity-manager shadows. With a token, it plays the main app against the licence service over
 * raw Binder transactions. Otherwise it launches the screen and prints it before and after the
 * main looper runs. It then taps the button and prints the started intent and every broadcast.
 */
package com.torredex.prostub;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.widget.Button;
import android.widget.TextView;

import com.torredex.prostub.service.WinampLicenseCheckService;
import com.torredex.prostub.service.WinampLicenseServiceCallbackStub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * Starts the app as a device and its user would, in Robolectric: run through the README's start
 * command, not the normal test run. -Dmain.version=N installs the main app at versionCode N,
 * -Dmain.running=true reports it running, -Dtoken=REQUEST plays the main app against the service.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/**
	 * Package name of the main app; the tests build its activity names, store URI and refresh
	 * broadcast action from it.
	 */
	public static final String MAIN_APP = "com.torredex.winamp";
	/**
	 * The service's binder returns this descriptor for INTERFACE_TRANSACTION, and transact writes
	 * it as the interface token of every call.
	 */
	public static final String SERVICE = "com.torredex.prostub.service.IWinampLicenseCheckService";

	@Test
	public void start() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		final String version = System.getProperty("main.version");
		if (version != null) {
			// main.version serves as both versionName and versionCode, so -Dmain.version=430
			// installs name 430 with code 430; a non-numeric value makes parseInt throw.
			installMainApp(app, version, Integer.parseInt(version));
		}
		// Boolean.getBoolean is true only for the text true, ignoring case; an absent property
		// leaves the main app not running.
		if (Boolean.getBoolean("main.running")) {
			reportMainAppRunning(app);
		}
		// With a token, the screen is never launched and the run ends after the service calls.
		if (System.getProperty("token") != null) {
			bindService(app, System.getProperty("token"));
			return;
		}

		final ProStubActivity activity = launch().get();
		printScreen(activity);
		// The first print shows the screen while the check is pending; idling lets the result
		// reach it before the second print.
		shadowOf(Looper.getMainLooper()).idle();
		printScreen(activity);

		final Button button = activity.findViewById(R.id.btn_install_upgrade);
		System.out.println("tap");
		button.performClick();
		// getNextStartedActivity takes the first queued start, so null means the tap started
		// nothing.
		final Intent started = shadowOf(app).getNextStartedActivity();
		System.out.println("started: " + (started == null ? "nothing" : describe(started)));
		for (final Intent broadcast : shadowOf(app).getBroadcastIntents()) {
			System.out.println("broadcast: " + describe(broadcast));
		}
	}

	public static void installMainApp(final Application app, final String versionName,
			final int versionCode) {
		final PackageInfo info = new PackageInfo();
		info.packageName = MAIN_APP;
		info.versionName = versionName;
		info.versionCode = versionCode;
		// A null versionName is stored as given, which the screen treats as the main app not being
		// installed.
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	public static void reportMainAppRunning(final Application app) {
		final ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName(MAIN_APP, MAIN_APP + ".SplashScreenActivity");
		// Replaces the whole running-task list with this single task.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
	}

	// creates and resumes the screen as the launcher does, leaving the main looper to the caller
	static ActivityController<ProStubActivity> launch() {
		// ACTION_MAIN with CATEGORY_LAUNCHER is the intent a home-screen tap sends.
		final ActivityController<ProStubActivity> controller = Robolectric.buildActivity(
				ProStubActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))
				.create().start().postCreate(null);
		new Instrumentation().callActivityOnResume(controller.get());
		return controller;
	}

	static void printScreen(final ProStubActivity activity) {
		final Button button = activity.findViewById(R.id.btn_install_upgrade);
		final TextView text = activity.findViewById(R.id.txt_install_update_3);
		System.out.println("button: \"" + button.getText() + "\" "
				+ (button.isEnabled() ? "enabled" : "disabled") + "; text: \"" + text.getText() + "\"");
	}

	static String describe(final Intent intent) {
		// Flags print in hex, so the open flags appear as one combined mask; getExtras gives null
		// when no extras were put.
		return "action=" + intent.getAction() + " data=" + intent.getData()
				+ " component=" + intent.getComponent() + " flags=0x"
				+ Integer.toHexString(intent.getFlags()) + " extras=" + intent.getExtras();
	}

	// plays the main app: binds the service and talks to it over Binder
	static void bindService(final Application app, final String token) {
		final Intent intent = new Intent(app, WinampLicenseCheckService.class);
		final ServiceController<WinampLicenseCheckService> controller = Robolectric
				.buildService(WinampLicenseCheckService.class, intent).create();
		// onBind is called directly on the created service, so the binder is the local object and
		// each transact runs on this thread.
		final IBinder binder = controller.get().onBind(intent);
		final Callback callback = new Callback();

		// Code 1 is the check request carrying the token; code 2 unregisters, sent with the same
		// callback so the service can drop it.
		System.out.println("checkLicense \"" + token + "\": " + transact(binder, 1, token, callback));
		System.out.println("unregisterCallback: " + transact(binder, 2, null, callback));
		controller.destroy();
		System.out.println("service destroyed");
	}

	// the callback the main app hands in: prints and keeps each response
	public static class Callback extends WinampLicenseServiceCallbackStub {
		/**
		 * Keeps every response in arrival order, so a test can compare the list exactly.
		 */
		public final List<String> responses = new ArrayList<String>();

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public void onResponse(final String response) {
			System.out.println("response: " + response);
			responses.add(response);
		}
	}

	public static String transact(final IBinder binder, final int code, final String token,
			final IBinder callback) {
		// Both parcels come from the pool and go back in finally, even when transact or
		// readException throws.
		final Parcel data = Parcel.obtain();
		final Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(SERVICE);
			// Only the check request carries a token string; for other codes, the callback binder
			// follows the interface token directly.
			if (code == 1) {
				data.writeString(token);
			}
			data.writeStrongBinder(callback);
			binder.transact(code, data, reply, 0);
			// readException rethrows an exception the service wrote into the reply, such as
			// IllegalArgumentException for an unverified request, and the catch turns it into
			// refused text.
			reply.readException();
			return "accepted";
		} catch (final Exception e) {
			return "refused: " + e;
		} finally {
			data.recycle();
			reply.recycle();
		}
	}
}
