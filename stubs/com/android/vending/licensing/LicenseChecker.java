// Stand-in for the store's licensing library, which no registry serves: only the members this app calls.
// It stands for the licence server and always refuses.
package com.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {

	public LicenseChecker(final Context context, final ServerManagedPolicy policy,
			final String encodedPublicKey) {
	}

	public synchronized void checkAccess(final LicenseCheckerCallback callback) {
		callback.dontAllow();
	}
}
