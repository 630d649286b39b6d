// Stand-in for the store's licensing library, which no registry serves: only the members this app calls.
package com.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {

	public ServerManagedPolicy(final Context context, final AESObfuscator obfuscator) {
	}
}
