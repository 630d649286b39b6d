/*
 * Carries out the service's binder calls. A token that verifies registers the caller's callback
 * and starts a license check whose result goes to all registered callbacks. A token that fails is
 * only logged.
 */
package com.torredex.prostub.service;

import android.util.Log;

final class LicenseCheckServiceImpl extends WinampLicenseCheckStub {

	final WinampLicenseCheckService service;

	LicenseCheckServiceImpl(final WinampLicenseCheckService service) {
		this.service = service;
	}

	@Override
	public final void unregisterCallback(
			final IWinampLicenseServiceCallback callback) {
		if (callback != null) {
			service.callbacks.unregister(callback);
		}
	}

	@Override
	public final void checkLicense(final String clientAuthenticationToken,
			final IWinampLicenseServiceCallback callback) {
		// verifyRequest also stores the token's timestamp, which buildResponse later echoes and
		// signs.
		if (WinampLicenseCheckService.verifyRequest(clientAuthenticationToken)) {
			if (callback != null) {
				service.callbacks.register(callback);
			}

			// The broadcaster is created once per service object and reused by later requests.
			if (service.resultListener == null) {
				service.resultListener = new LicenseBroadcaster(service);
			}

			WinampLicenseChecker.startLicenseCheck(
					service.getApplicationContext(), service.resultListener, null);
		} else {

			Log.e(WinampLicenseCheckService.TAG,
					"INVALID CLIENT...........WAFA COMPROMISED");
		}
	}
}
