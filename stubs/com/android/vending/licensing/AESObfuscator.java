// Stand-in for the store's licensing library, which no registry serves: only the members this app calls.
package com.android.vending.licensing;

public class AESObfuscator {

	public AESObfuscator(final byte[] salt, final String applicationId, final String deviceId) {
	}
}
