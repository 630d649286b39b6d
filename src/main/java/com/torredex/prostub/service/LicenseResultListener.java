/*
 * Receives the final yes or no outcome of a license check.
 */
package com.torredex.prostub.service;

public interface LicenseResultListener {
	void onResult(boolean isValid);
}
