// Stand-in for the store's licensing library, which no registry serves: only the members this app calls.
package com.android.vending.licensing.util;

public class Base64DecoderException extends Exception {

	public Base64DecoderException(final Throwable cause) {
		super(cause);
	}
}
