/*
 * The last scanned install state, shared process-wide; it starts as not installed.
 */
package com.torredex.prostub.service;

public final class LicenseState {

	public static InstallState installState = InstallState.IS_NOT_INSTALLED;
}
