/*
 * Shows the how-to-start screen; free users get the banner made visible and loaded with a request
 * that registers the emulator as a test device, while premium users get it set to GONE.
 */
package com.solvonex.widgets.digipet.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.market.billing.PremiumUpgradeManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.monsterapp.game.R;

public class HowToStartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.title_how_to_start);
		setContentView(R.layout.howtostart_activity);

		AdView adView = (AdView) findViewById(R.id.adView);

		if (!PremiumUpgradeManager.getInstance().isPremium()) {
			adView.setVisibility(View.VISIBLE);

			AdRequest.Builder adRequest = new AdRequest.Builder();
			adRequest.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
			adView.loadAd(adRequest.build());
		} else {
			adView.setVisibility(View.GONE);
		}

	}

}
