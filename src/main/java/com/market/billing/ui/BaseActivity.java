/*
 * Screens that extend this class open the full version's market page through the single
 * PremiumUpgradeManager instance.
 */
package com.market.billing.ui;

import android.app.Activity;

import com.market.billing.PremiumUpgradeManager;

/**
 * Base of the screens that offer the full version.
 */
public class BaseActivity extends Activity {

	public void openMarketPage() {
		PremiumUpgradeManager.getInstance().openMarketPage(this);
	}
}
