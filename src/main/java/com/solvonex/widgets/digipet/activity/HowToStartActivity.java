package com.solvonex.widgets.digipet.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.market.billing.PremiumUpgradeManager;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.b_2;
import com.google.android.gms.ads.d_2;
import com.monsterapp.game.R;

public class HowToStartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the same title string as the battle guide screen.
		setTitle(R.string.title_how_to_start);
		setContentView(R.layout.howtostart_activity);

		AdView adView = (AdView) findViewById(R.id.adView);

		// The ad view is shown and filled only for free users; premium users never see it.
		if (!PremiumUpgradeManager.getInstance().isPremium()) {
			adView.setVisibility(View.VISIBLE);

			d_2 adRequest = new d_2();
			adRequest.b(b_2.a);
			adView.a(adRequest.a());
		} else {
			adView.setVisibility(View.GONE);
		}

	}

}
