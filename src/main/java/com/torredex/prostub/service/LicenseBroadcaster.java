/*
 * Sends one license result to every client callback registered with the service. The response
 * string is built and signed once by buildResponse.
 */
package com.torredex.prostub.service;

import android.os.RemoteException;

final class LicenseBroadcaster implements LicenseResultListener {
	final WinampLicenseCheckService service;

	LicenseBroadcaster(final WinampLicenseCheckService service) {

		this.service = service;
	}

	@Override
	public final void onResult(final boolean isValid) {
		final String response = WinampLicenseCheckService.buildResponse(isValid);

		// beginBroadcast returns a snapshot count and must be paired with finishBroadcast below,
		// or the next beginBroadcast throws.
		final int count = service.callbacks.beginBroadcast();

		// send to everyone interested. this may be but just one
		for (int i = 0; i < count; i++) {
			try {
				service.callbacks.getBroadcastItem(i).onResponse(response);
			} catch (final RemoteException e) {
				// ignored
			}
		}
		service.callbacks.finishBroadcast();
	}
}
