/*
 * Shows the battle how-to screen under the how-to-start title and, for free users, requests a
 * banner ad with the emulator as a test device; premium users get the banner set to GONE.
 */
package com.solvonex.widgets.digipet.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.market.billing.PremiumUpgradeManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.monsterapp.game.R;

public class HowToBtBattleActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.title_how_to_start);
		setContentView(R.layout.howtobattle_activity);

		AdView adView = (AdView) findViewById(R.id.adView);

		// For free users the banner keeps the visibility the layout gives it; it is not made
		// visible here.
		if (!PremiumUpgradeManager.getInstance().isPremium()) {
			AdRequest.Builder adRequest = new AdRequest.Builder();
			adRequest.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
			adView.loadAd(adRequest.build());
		} else {
			adView.setVisibility(View.GONE);
		}
	
	}

}
