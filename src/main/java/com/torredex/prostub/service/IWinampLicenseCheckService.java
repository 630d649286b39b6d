package com.torredex.prostub.service;

import android.os.IInterface;

public interface IWinampLicenseCheckService extends IInterface {
	/**
	 * <p>
	 * Verifies the signed client request and, if it is valid, registers the
	 * callback and kicks off an asynchronous license check.
	 * </p>
	 * <p>
	 * The signed response (timestamp|valid|timestamp-valid|signature) is sent
	 * to every registered callback.
	 * </p>
	 * 
	 * @param clientAuthenticationToken
	 *            request passed to the service
	 * @param callback
	 *            responses are sent here
	 */
	void checkLicense(String clientAuthenticationToken,
			IWinampLicenseServiceCallback callback);

	/**
	 * Unregisters a callback. Callbacks are used here to inform a client
	 * library of request completeness.
	 * 
	 * @param callback
	 *            an already registered callback
	 */
	void unregisterCallback(IWinampLicenseServiceCallback callback);
}
