package com.privotix.android.devoa.userexperience;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privotix.android.devoa.DevoAndroidApplication;
import com.privotix.android.devoa.R;
import com.privotix.android.devoa.Screens;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** Opens the UX screens as the app does and works their views. */
class Ux {

	static final int[] ROWS = { R.id.layoutConnection, R.id.layoutIp, R.id.layoutProtocol, R.id.layoutApplication };

	/** The profile at idx of the engine's list, as the profile list opens it. */
	static UxTestProfileActivity profile(int idx) throws Exception {
		UserExperienceActivity.eng = null;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UxTestProfileActivity.class);
		return (UxTestProfileActivity) Screens.start(intent.putExtra("idx", idx));
	}

	/** Clicks the block of config on the profile screen and starts the editor it asks for. */
	static Activity edit(UxTestProfileActivity profile, UxTestConfig config) throws Exception {
		block(profile, config).performClick();
		return next(profile);
	}

	static View block(Activity profile, UxTestConfig config) {
		for (int row : ROWS) {
			ViewGroup layout = (ViewGroup) profile.findViewById(row);
			for (int i = 0; i < layout.getChildCount(); i++)
				if (layout.getChildAt(i) instanceof UxTestBlock && ((UxTestBlock) layout.getChildAt(i)).uxTestConfig == config)
					return layout.getChildAt(i);
		}
		return null;
	}

	static Activity next(Activity from) throws Exception {
		return Screens.start(shadowOf(from).getNextStartedActivity());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	static AlertDialog dialog() {
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The message of the alert the last click showed, or null; the alert is dismissed. */
	static String alert() {
		AlertDialog d = dialog();
		if (d == null || !d.isShowing())
			return null;
		d.dismiss();
		return shadowOf(d).getMessage().toString();
	}

	static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		idle();
	}

	/** The profiles as the files hold them now. */
	static List<UserExperienceEngine.TestProfile> reload() {
		DevoAndroidApplication.GetUserExperienceEngine().Deserialize();
		return UserExperienceEngine.mTestProfiles;
	}

	static UserExperienceEngine.TestProfile reload(String name) {
		for (UserExperienceEngine.TestProfile p : reload())
			if (p.mTestProfileName.equals(name))
				return p;
		return null;
	}
}
