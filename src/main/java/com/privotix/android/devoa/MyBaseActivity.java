package com.privotix.android.devoa;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.privotix.android.devoa.help.HelpActivity;
import com.privotix.android.devoa.license.licenseagreement;
import com.privotix.android.devoa.util.Utility;

/**
 * Base of the app's activities. Handles the items that devo_action_bar and home_action_bar share
 * (settings, help, about); subclasses inflate their own menu and pass unhandled items here.
 */
public class MyBaseActivity extends Activity {

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_settings:
			startActivity(new Intent(this, GlobalSettingActivity.class));
			return true;
		case R.id.menu_help:
			// HelpActivity picks its page from DevoAndroidApplication.lastPage
			startActivity(new Intent(this, HelpActivity.class));
			return true;
		case R.id.menu_about:
			showAboutDialog();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void showAboutDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.setTitle(R.string.about);
		dialog.setContentView(R.layout.about_dialog);

		TextView version = (TextView) dialog.findViewById(R.id.textView_app_version);
		version.setText(Utility.getVersionName(this));
		TextView build = (TextView) dialog.findViewById(R.id.textView_build_number);
		build.setText(Utility.getVersionNumber());

		Button eula = (Button) dialog.findViewById(R.id.button_eula);
		eula.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The EULA was accepted before the app could be used ("isEULAChecked" is set), so
				// licenseagreement opens with only its OK button, its "from about" state; OK returns
				// to this dialog.
				startActivity(new Intent(MyBaseActivity.this, licenseagreement.class));
			}
		});
		dialog.show();
	}
}
