// Stand-in for the store's licensing library, which no registry serves: only the members this app calls.
package com.android.vending.licensing;

public interface LicenseCheckerCallback {
	void allow();

	void dontAllow();

	void applicationError();
}
