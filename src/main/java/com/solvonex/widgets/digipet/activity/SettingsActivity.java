/*
 * Shows the settings screen built from the settings XML. It always drops the test category, hides
 * the buy entry for premium users, and sends clicks on known preference keys to help, about or
 * debug screens, to an upgrade dialog or to process exit. Purchase results come back through
 * onActivityResult, where PremiumUpgradeManager gets the first chance to consume them.
 */
package com.solvonex.widgets.digipet.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.market.billing.PremiumUpgradeManager;
import com.market.billing.ui.BasePreferenceActivity;
import com.monsterapp.game.R;

/**
 * PreferenceActivity to view widget settings
 */
public class SettingsActivity extends BasePreferenceActivity {

	/**
	 * Redirection from market purchase
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("SettingsActivity", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		
		// handleActivityResult returns true when it consumed the result; only results it does not
		// consume reach the superclass.
		if (!PremiumUpgradeManager.getInstance().handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.d("SettingsActivity", "onActivityResult handled by IABUtil.");
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.settings);
		
		// Remove the test category
		{
			// The test category is removed on every launch; the braces only limit the variable's
			// scope.
			PreferenceCategory testCategory = (PreferenceCategory) findPreference(getString(R.string.pref_category_key_test));
			getPreferenceScreen().removePreference(testCategory);
		}
		
		// For premium users the buy entry is gone, so its click branch below is reached only by
		// non-premium users.
		if (PremiumUpgradeManager.getInstance().isPremium()) {
			getPreferenceScreen().removePreference(findPreference(getString(R.string.pref_key_buy)));
		}
	}
	
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		if (getString(R.string.pref_key_about).equals(preference.getKey())) {
			// about activity
			Intent intent = new Intent(SettingsActivity.this, AboutActivity.class);
			startActivity(intent);
		} else if (getString(R.string.pref_key_restart).equals(preference.getKey())) {
			// Ends the whole process at once, without finish or any lifecycle cleanup.
			System.exit(0);
		} else if (getString(R.string.pref_key_show_debug_info).equals(preference.getKey())) {
			// debug info
			Intent intent = new Intent(SettingsActivity.this, DebugActivity.class);
			startActivity(intent);
		} else if (getString(R.string.pref_key_help).equals(preference.getKey())) {
			Intent intent = new Intent(SettingsActivity.this, GuideActivity.class);
			startActivity(intent);
        } else if (getString(R.string.pref_key_buy).equals(preference.getKey())) {
        	// The manager supplies a dialog builder, which is built and shown here.
        	final Dialog dialog = PremiumUpgradeManager.getInstance().createUpgradeDialog(this).create();
        	dialog.show();	
        }else if (getString(R.string.pref_key_how_to_start).equals(preference.getKey())) {
        	Intent intent = new Intent(SettingsActivity.this, HowToStartActivity.class);
        	startActivity(intent);
        } else if (getString(R.string.pref_key_bt_battle).equals(preference.getKey())) {
        	Intent intent = new Intent(SettingsActivity.this, HowToBtBattleActivity.class);
        	startActivity(intent);
        }
		// Returns false for every key, so the default preference handling still runs after the
		// branches above.
		return false;
	}

}
