/*
 * Updates the install button and its text on the main thread once the license checker posts a
 * message. It rescans which version of the target package is installed, sets the button label and
 * the third text line to match, then enables the button with a click listener that carries the
 * Intent from the message.
 */
package com.torredex.prostub;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.TextView;

import com.torredex.prostub.service.LicenseState;
import com.torredex.prostub.service.WinampLicenseChecker;

final class InstallStateHandler extends Handler {

	final ProStubActivity activity;

	InstallStateHandler(final ProStubActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(final Message msg) {
		super.handleMessage(msg);

		// msg.obj holds the Intent that sendLaunchMessage built for the current install state. It
		// is only handed on to the click listener.
		final Intent actionIntent = (Intent) msg.obj;

		final Button btn = activity
				.findViewById(R.id.btn_install_upgrade);
		final TextView txt3 = activity
				.findViewById(R.id.txt_install_update_3);

		// refresh the install state before updating the UI
		WinampLicenseChecker.refreshInstallState(activity
				.getApplicationContext());

		if (btn != null) {

			switch (LicenseState.installState) {
			case IS_INSTALLED_AND_LATEST:
				btn.setText(activity.getString(R.string.open_winamp));
				txt3.setText(R.string.update_launch_text_3);
				break;
			case IS_INSTALLED_AND_NEEDS_UPDATE:
				btn.setText(activity.getString(R.string.update_winamp));
				txt3.setText(R.string.update_launch_text_3);
				break;
			case IS_NOT_INSTALLED:
				btn.setText(activity.getString(R.string.install_winamp));
				txt3.setText(R.string.install_text_3);
				break;
			}

			// onResume disabled the button while the check ran, so enabling it here is what makes
			// it usable again.
			btn.setEnabled(true);
			btn.setOnClickListener(new InstallButtonClickListener(this, actionIntent));
		}
	}

}
