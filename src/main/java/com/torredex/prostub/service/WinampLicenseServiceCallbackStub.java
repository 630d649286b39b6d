/*
 * The receiving side of the callback interface. asInterface turns a binder read from a parcel into
 * a callable callback, and onTransact decodes an incoming onResponse call and dispatches it to the
 * subclass.
 */
package com.torredex.prostub.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class WinampLicenseServiceCallbackStub extends Binder implements
		IWinampLicenseServiceCallback {
	/**
	 * Cast an IBinder object into an IWinampLicenseServiceCallback interface,
	 * generating a proxy if needed.
	 */
	public static IWinampLicenseServiceCallback asInterface(
			final IBinder binder) {
		IWinampLicenseServiceCallback in = null;

		// A null binder, meaning no callback was sent, yields null, which checkLicense and
		// unregisterCallback both skip.
		if (binder == null) {
			in = null;
		} else {
			final IInterface iin = binder
					.queryLocalInterface("com.torredex.prostub.service.IWinampLicenseServiceCallback");
			// A binder from the same process answers queryLocalInterface with itself and is used
			// directly; a remote binder gets a proxy that marshals each call.
			if ((iin != null) && (iin instanceof IWinampLicenseServiceCallback)) {
				in = ((IWinampLicenseServiceCallback) iin);
			} else {
				in = new WinampLicenseServiceCallbackProxy(binder);
			}
		}

		return in;
	}

	@Override
	public boolean onTransact(final int code, final Parcel data,
			final Parcel reply, final int flags) throws RemoteException {
		boolean result;

		switch (code) {
		case IBinder.INTERFACE_TRANSACTION:
			result = true;
			reply.writeString("com.torredex.prostub.service.IWinampLicenseServiceCallback");
			break;

		// No reply is written because the proxy sends this call one-way.
		case IBinder.FIRST_CALL_TRANSACTION: // onResponse
			result = true;
			data.enforceInterface("com.torredex.prostub.service.IWinampLicenseServiceCallback");
			final String _arg0 = data.readString();
			this.onResponse(_arg0);
			break;

		default:
			result = super.onTransact(code, data, reply, flags);
			break;
		}

		return result;
	}
}
