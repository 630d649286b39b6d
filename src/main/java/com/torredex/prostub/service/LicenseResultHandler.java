/*
 * Forwards Android license-check outcomes to the owning checker. Under a lock on the shared static
 * checker instance, each callback reports to the owner's result listener if one is set, or else
 * sends a launch message; only allow reports true.
 */
package com.torredex.prostub.service;

import com.android.vending.licensing.LicenseCheckerCallback;

final class LicenseResultHandler implements LicenseCheckerCallback {

	final WinampLicenseChecker owner;
	
	LicenseResultHandler(WinampLicenseChecker owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void allow() {
		// The null check and the call share one lock, so the listener is not swapped between them.
		synchronized(WinampLicenseChecker.instance)
		{
			if (owner.resultListener != null)
			{
				owner.resultListener.onResult(true);
			}
			else
			{
				owner.sendLaunchMessage(true);
			}
		}
	}

	@Override
	public final void dontAllow() {
		synchronized(WinampLicenseChecker.instance)
		{
			if (owner.resultListener != null)
			{
				owner.resultListener.onResult(false);
			}
			else
			{
				owner.sendLaunchMessage(false);
			}
		}
	}

	@Override
	public final void applicationError() {
		// An application error is reported as false, the same as a denial.
		synchronized(WinampLicenseChecker.instance)
		{
			if (owner.resultListener != null)
			{
				owner.resultListener.onResult(false);
			}
			else
			{
				owner.sendLaunchMessage(false);
			}
		}
	}

}
