/*
 * A binder stub that turns incoming transactions into calls on IWinampLicenseCheckService.
 * FIRST_CALL_TRANSACTION maps to checkLicense and the next code to unregisterCallback. Each case
 * reads its arguments in the order a client writes them: the interface token, then the token
 * string, then the callback binder.
 */
package com.torredex.prostub.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class WinampLicenseCheckStub extends Binder implements
		IWinampLicenseCheckService {
	public WinampLicenseCheckStub() {
		// Attaching under the descriptor lets queryLocalInterface return this object directly to
		// callers in the same process.
		this.attachInterface(this,
				"com.torredex.prostub.service.IWinampLicenseCheckService");
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(final int code, final Parcel data,
			final Parcel reply, final int flags) throws RemoteException {

		boolean result = true;

		switch (code) {
		case IBinder.INTERFACE_TRANSACTION: {
			reply.writeString("com.torredex.prostub.service.IWinampLicenseCheckService");
			break;
		}
		case IBinder.FIRST_CALL_TRANSACTION: { // checkLicense
			// enforceInterface throws SecurityException when the parcel's interface token does not
			// match this descriptor.
			data.enforceInterface("com.torredex.prostub.service.IWinampLicenseCheckService");
			final String _arg0 = data.readString();
			final IWinampLicenseServiceCallback _arg1 = WinampLicenseServiceCallbackStub
					.asInterface(data.readStrongBinder());
			this.checkLicense(_arg0, _arg1);
			reply.writeNoException();
			break;
		}
		case IBinder.FIRST_CALL_TRANSACTION + 1: { // unregisterCallback
			data.enforceInterface("com.torredex.prostub.service.IWinampLicenseCheckService");
			final IWinampLicenseServiceCallback _arg0 = WinampLicenseServiceCallbackStub
					.asInterface(data.readStrongBinder());
			this.unregisterCallback(_arg0);
			reply.writeNoException();
			break;
		}
		// Unknown codes go to Binder, which handles system transactions such as ping and dump and
		// returns false for anything else.
		default: {
			result = super.onTransact(code, data, reply, flags);
			break;
		}
		}
		return result;
	}
}
