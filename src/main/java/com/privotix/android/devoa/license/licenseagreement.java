/*
 * Shows the bundled EULA page in a WebView in one of two modes, chosen by the "isEULAChecked"
 * shared preference. Before acceptance, Accept stores the flag and opens the home activity, and
 * Reject just closes the screen. After acceptance, the accept/reject bar is hidden and an OK
 * button closes the screen. The back key is ignored in both modes.
 */
package com.privotix.android.devoa.license;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.privotix.android.devoa.HomeDevoActivity;
import com.privotix.android.devoa.R;

public class licenseagreement extends Activity {
	private Button m_accept;
	private Button m_reject;
	private Button m_btnOK;
	private WebView m_licenseagreement;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.licenseagreementdialog);
		m_licenseagreement = (WebView) findViewById(R.id.agreement);

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		boolean isChecked = prefs.getBoolean("isEULAChecked", false);
		if (!isChecked) {
			m_accept = (Button) findViewById(R.id.accept);
			m_reject = (Button) findViewById(R.id.reject);
			m_accept.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					SharedPreferences preferences = PreferenceManager
							.getDefaultSharedPreferences(licenseagreement.this);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean("isEULAChecked", true);
					// apply writes to disk in the background but updates the in-memory preferences
					// at once, so the next read sees true.
					editor.apply();
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(),
							HomeDevoActivity.class);
					// If the home activity is already in the task, the activities above it are
					// finished instead of a new copy being stacked.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					licenseagreement.this.finish();
				}

			});
			m_reject.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					licenseagreement.this.finish();
				}

			});
		} else {
			LinearLayout bottom = (LinearLayout) findViewById(R.id.bottom);
			// INVISIBLE hides the bar but keeps its layout space, unlike GONE.
			bottom.setVisibility(View.INVISIBLE);

			LinearLayout fromabout = (LinearLayout) findViewById(R.id.fromabout);
			fromabout.setVisibility(View.VISIBLE);
			m_btnOK = (Button) findViewById(R.id.button_ok);
			m_btnOK.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					licenseagreement.this.finish();
				}

			});
		}
		// The same local asset page is loaded in both modes.
		m_licenseagreement.loadUrl("file:///android_asset/NetAlly_EULA.htm");
		m_licenseagreement.setScrollbarFadingEnabled(false);
		m_licenseagreement.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
	}

	@Override
	public void onBackPressed() {
		// back is ignored; the screen is closed through its buttons
	}
}
