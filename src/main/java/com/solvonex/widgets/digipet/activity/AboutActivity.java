/*
 * Fills the about screen's one text view with the app name from resources and the installed
 * package's version name.
 */
package com.solvonex.widgets.digipet.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.monsterapp.game.R;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);

		String version;
		try {
			// Looking up this app's own package declares NameNotFoundException, so a failed lookup
			// shows "?" as the version instead of ending onCreate.
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			version = "?";
		}
		((TextView) findViewById(R.id.textView_about)).setText(getString(R.string.app_name) + "\nVersion " + version);
	}

}
