// Stand-in for the store's licensing library, which no registry serves: only the members this app calls.
// Hands on to the platform's android.util.Base64.
package com.android.vending.licensing.util;

public class Base64 {

	public static byte[] decode(final String s) throws Base64DecoderException {
		try {
			return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
		} catch (final IllegalArgumentException e) {
			throw new Base64DecoderException(e);
		}
	}

	public static String encode(final byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}
}
