/*
 * Exercises the licence service through its binder. It checks the interface descriptor and sends
 * check requests that must be refused without registering the callback or setting a result
 * listener. It also unregisters a callback, relays a response to it, and confirms that a destroyed
 * service takes no new registrations.
 */
package com.torredex.prostub.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import com.torredex.prostub.Start;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class LicenseCheckServiceTest {

	@Test
	public void serviceRefusesUnverifiedRequestsAndRelaysResponses() throws Exception {
		final Intent intent = new Intent(RuntimeEnvironment.getApplication(),
				WinampLicenseCheckService.class);
		final ServiceController<WinampLicenseCheckService> controller = Robolectric
				.buildService(WinampLicenseCheckService.class, intent).create();
		final WinampLicenseCheckService service = controller.get();
		final IBinder binder = service.onBind(intent);

		final Parcel reply = Parcel.obtain();
		// INTERFACE_TRANSACTION makes the binder write its descriptor into the reply, which is
		// read straight back.
		binder.transact(IBinder.INTERFACE_TRANSACTION, Parcel.obtain(), reply, 0);
		assertEquals(Start.SERVICE, reply.readString());

		final Start.Callback callback = new Start.Callback();

		// the keys are left empty, so no request verifies: nothing is registered or checked
		for (final String request : Arrays.asList("", "1700000000000|c2lnbmVk")) {
			// Both the empty request and the pipe-separated one fail with
			// IllegalArgumentException, which readException rethrows into transact's refused text.
			assertTrue(Start.transact(binder, 1, request, callback)
					.startsWith("refused: java.lang.IllegalArgumentException"));
		}
		assertEquals(0, service.callbacks.getRegisteredCallbackCount());
		assertNull(service.resultListener);
		assertTrue(callback.responses.isEmpty());

		// Registering directly skips the check, so code 2 can be seen removing the callback and
		// bringing the count back to zero.
		service.callbacks.register(callback);
		assertEquals("accepted", Start.transact(binder, 2, null, callback));
		assertEquals(0, service.callbacks.getRegisteredCallbackCount());

		// the path each response takes to a registered callback
		WinampLicenseServiceCallbackStub.asInterface(callback).onResponse("1|false|1-false|c2ln");
		assertEquals(Arrays.asList("1|false|1-false|c2ln"), callback.responses);

		controller.destroy();
		// register returning false shows the callback list refuses new entries once the service is
		// destroyed.
		assertFalse(service.callbacks.register(callback));
	}
}
