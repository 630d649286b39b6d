/*
 * Client-side proxy for a callback that lives in another process. onResponse writes the interface
 * token and then the response string, the same order the callback stub reads them, and sends them
 * as a one-way transaction.
 */
package com.torredex.prostub.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class WinampLicenseServiceCallbackProxy implements
		IWinampLicenseServiceCallback {
	private IBinder remote;

	WinampLicenseServiceCallbackProxy(final IBinder remote) {
		this.remote = remote;
	}

	@Override
	public final IBinder asBinder() {
		return this.remote;
	}

	@Override
	public final void onResponse(final String response) throws RemoteException {
		// FLAG_ONEWAY returns without waiting for the receiver, so no reply parcel is needed and
		// exceptions on the far side are not reported back.
		final Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.torredex.prostub.service.IWinampLicenseServiceCallback");
			_data.writeString(response);

			// transaction to WinampLicenseServiceCallbackStub.onTransact

			this.remote.transact(IBinder.FIRST_CALL_TRANSACTION,
					_data, null,
					IBinder.FLAG_ONEWAY);
		} finally {
			// Recycling in finally returns the parcel to the pool even when transact throws.
			_data.recycle();
		}
	}
}
