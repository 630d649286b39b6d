/*
 * Starts a prepared intent from the handler's activity on click; the intent chosen by the caller
 * decides whether the tap installs, updates or opens the main app.
 */
package com.torredex.prostub;

import android.content.Intent;
import android.view.View;

final class InstallButtonClickListener implements View.OnClickListener {

	final InstallStateHandler handler;
	final Intent actionIntent;

	InstallButtonClickListener(final InstallStateHandler handler,
			final Intent actionIntent) {
		this.handler = handler;
		this.actionIntent = actionIntent;
	}

	@Override
	public final void onClick(final View v) {
		// install, update or open the main app
		handler.activity.startActivity(actionIntent);
	}
}
