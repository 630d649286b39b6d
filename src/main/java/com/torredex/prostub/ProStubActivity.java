package com.torredex.prostub;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import com.torredex.prostub.service.WinampLicenseChecker;

public class ProStubActivity extends Activity {

	final static String TAG = ProStubActivity.class.getName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
	}

	@Override
	protected void onResume() {

		/*
		 * WinampLicenseChecker reports the install state back to the main
		 * thread through this handler so the UI can be updated
		 */
		final InstallStateHandler handler = new InstallStateHandler(this);

		WinampLicenseChecker
				.startLicenseCheck(getApplicationContext(), null, handler);

		// initial show the checking message while the actual 
		// install state loads
		final Button btn = findViewById(R.id.btn_install_upgrade);
		btn.setText(getString(R.string.checking_winamp_license));
		btn.setEnabled(false);
		
		super.onResume();
	}
}
