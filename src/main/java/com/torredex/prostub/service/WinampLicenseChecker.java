/*
 * Wraps the licensing library's LicenseChecker as a process-wide singleton shared by the activity
 * and the bound service. startLicenseCheck creates or reuses the instance, attaches the UI handler
 * or the service's result listener, and calls checkAccess with the callback built in the
 * constructor. sendLaunchMessage posts a launch or market Intent to the handler, asks a running
 * target app to refresh, and tears the singleton down so the next check starts fresh. The install
 * state and the last request timestamp are static and shared by every caller.
 */
package com.torredex.prostub.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;

import java.util.List;

public class WinampLicenseChecker extends LicenseChecker {

	public static final String TAG = WinampLicenseChecker.class.getName();

	private Context context = null;
	/**
	 * Created in the constructor, passed to checkAccess, and nulled at teardown.
	 */
	private LicenseCheckerCallback callback;
	/**
	 * Set only when a caller passes a handler; when it is null, sendLaunchMessage posts nothing.
	 */
	private Handler handler;

	/**
	 * Overwritten on every startLicenseCheck, including with null when the activity starts a
	 * check.
	 */
	LicenseResultListener resultListener;

	private static final byte[] salt = {
	};

	// the single shared checker; cleared once a result has been delivered
	static WinampLicenseChecker instance = null;
	/**
	 * Timestamp of the last verified client token, echoed in signed responses and reset to 0 at
	 * teardown.
	 */
	private static long lastResponseTimestamp = 0;

	/**
	 * Private; instances are obtained through getInstance
	 * 
	 * @param context
	 *            the context used for the license check
	 * @param deviceId
	 *            the device id used by the obfuscator
	 * @param publicKeyBase64
	 *            the base-64 encoded public key
	 */
	private WinampLicenseChecker(final Context context, final String deviceId,
			final String publicKeyBase64) {

		super(context, new ServerManagedPolicy(context,
				new AESObfuscator(salt, context.getPackageName(), deviceId)),
				publicKeyBase64);
		this.context = context;
		this.callback = new LicenseResultHandler(this);
	}

	public static long getLastResponseTimestamp() {
		return lastResponseTimestamp;
	}

	/**
	 * The value is ignored while no checker exists, so it is kept only between creation and
	 * teardown.
	 */
	public static void setLastResponseTimestamp(final long timestamp) {
		if (instance != null) {
			lastResponseTimestamp = timestamp;
		}
	}

	/**
	 * Resets to not installed, then scans every installed package. The target package with a
	 * non-null versionName becomes latest at versionCode 430 or more, otherwise needs-update. For
	 * example, versionCode 429 gives IS_INSTALLED_AND_NEEDS_UPDATE.
	 */
	public static void refreshInstallState(final Context context) {
		LicenseState.installState = InstallState.IS_NOT_INSTALLED;

		final List<PackageInfo> packages = context.getApplicationContext()
				.getPackageManager().getInstalledPackages(0);

		for (int i = 0; i < packages.size(); i++) {
			final PackageInfo pInfo = packages.get(i);
			final String pname = pInfo.packageName;
			final int vcode = pInfo.versionCode;

			if (pInfo.versionName != null) {
				if (pname.equals("com.torredex.winamp")) {
					if (vcode >= 430) {
						LicenseState.installState = InstallState.IS_INSTALLED_AND_LATEST;

					} else {
						LicenseState.installState = InstallState.IS_INSTALLED_AND_NEEDS_UPDATE;
					}
				}
			}
		}
	}

	/**
	 * The activity passes only a handler and the service only a listener. A null handler keeps any
	 * handler already attached, so a service request leaves the activity's pending UI update in
	 * place. The method returns false in every case.
	 */
	public static boolean startLicenseCheck(final Context context,
			final LicenseResultListener resultListener, final Handler handler) {

		final WinampLicenseChecker checker = getInstance(context);

		if (handler != null) {
			checker.handler = handler;
		}

		if (instance != null) {
			instance.resultListener = resultListener;
		}

		// Only the listener path rescans here; getInstance already scans when it creates the
		// instance.
		if (resultListener != null) {
			refreshInstallState(context);
		}

		switch (LicenseState.installState) {
		case IS_INSTALLED_AND_LATEST:
			break;

		case IS_INSTALLED_AND_NEEDS_UPDATE:
			break;

		case IS_NOT_INSTALLED:
			break;
		}

		// checkAccess runs asynchronously in the library and reports through the callback created
		// with this instance.
		getInstance(context).checkAccess(instance.callback);

		return false;
	}

	private static WinampLicenseChecker getInstance(final Context context) {
		WinampLicenseChecker theGoods = null;

		if (instance != null) {
			theGoods = instance;
		} else {
			if (instance == null) {
				Log.i(TAG,
						"WinampLicenseChecker does not exist yet, creating...");

				String deviceId = Settings.Secure.getString(
						context.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);

				if (deviceId == null) {
					deviceId = "";
				}

				// decode the public key (a basic xor with 0x35)
				final char[] loots = "".toCharArray();
				final char[] treze = new char[loots.length];

				for (int y = 0; y < loots.length; y++) {
					treze[y] = (char) (loots[y] ^ 0x35);
				}

				final String intermediateString = new String(treze);

				refreshInstallState(context);

				instance = new WinampLicenseChecker(context, deviceId,
						intermediateString);
			}

			theGoods = instance;
		}

		return theGoods;
	}

	/**
	 * Scans up to 1024 running tasks for one based in the target package. It then posts the Intent
	 * chosen for the install state, broadcasts a refresh if the target app is running, and finally
	 * clears the singleton.
	 */
	public final void sendLaunchMessage(final boolean promoDisabled) {

		boolean winampIsRunning = false;
		final ActivityManager am = (ActivityManager) this.context
				.getSystemService(Context.ACTIVITY_SERVICE);
		final List<ActivityManager.RunningTaskInfo> procList = am
				.getRunningTasks(1024);
		if (!procList.isEmpty()) {
			final int count = procList.size();
			for (int i = 0; i < count; i++) {
				final ActivityManager.RunningTaskInfo info = procList.get(i);
				if ("com.torredex.winamp".equals(info.baseActivity
						.getPackageName())) {
					winampIsRunning = true;
				}
			}
		}

		if (this.handler != null) {

			final Intent actionIntent = new Intent();

			actionIntent.setAction(Intent.ACTION_VIEW);

			// Latest opens the target app's splash activity in a new, cleared task; the other two
			// states open its market details page.
			switch (LicenseState.installState) {
			case IS_INSTALLED_AND_LATEST:
				actionIntent.setClassName("com.torredex.winamp",
						"com.torredex.winamp.SplashScreenActivity");

				actionIntent
						.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
								| Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

				break;

			case IS_INSTALLED_AND_NEEDS_UPDATE:
				actionIntent.setData(Uri
						.parse("market://details?id=com.torredex.winamp"));
				break;

			case IS_NOT_INSTALLED:
				actionIntent.setData(Uri
						.parse("market://details?id=com.torredex.winamp"));
				break;
			}

			if (promoDisabled) {
				actionIntent.putExtra("disablePromo", true);
			}

			actionIntent.putExtra("from_stub", true);

			// The message code is the state's ordinal and obj is the Intent, which
			// InstallStateHandler casts back on the main thread.
			final Message msg = Message.obtain(this.handler,
					LicenseState.installState.ordinal(), actionIntent);
			handler.sendMessage(msg);
		}

		if (winampIsRunning) {
			final Intent licenseCheckIntent = new Intent();

			licenseCheckIntent.setAction("com.torredex.winamp.LICENSE_CHECK_REFRESH");
			licenseCheckIntent.putExtra("licenseCheck", true);
			this.context.sendBroadcast(licenseCheckIntent);
		}

		// Teardown drops the Context and handler references, so the next startLicenseCheck builds
		// a new checker and rescans.
		if (instance != null) {
			instance.context = null;
			instance.callback = null;
			instance.resultListener = null;
			lastResponseTimestamp = 0;
			instance.handler = null;
		}

		instance = null;
	}
}
