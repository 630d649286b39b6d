package com.torredex.prostub.service;

import android.os.IInterface;
import android.os.RemoteException;

public interface IWinampLicenseServiceCallback extends IInterface {
	/**
	 * Passes licensing result response data to the client
	 * 
	 * @param response
	 *            the data built as (timestamp|valid|timestamp-valid|signature)
	 */
	void onResponse(String response) throws RemoteException;
}
