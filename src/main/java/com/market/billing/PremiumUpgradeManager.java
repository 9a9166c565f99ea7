/*
 * Coordinates the premium upgrade: a lazily created singleton loads the stored flag, startSetup
 * creates the static billing helper, and SetupListener then InventoryListener refresh the flag
 * from the store. The upgrade dialog offers rating through the store page, or buying through
 * PurchaseClickListener, whose result reaches PurchaseListener. The flag and the helper are
 * static, so all instances and listeners share them. startSetup must run before a purchase click
 * or handleActivityResult, because both use the helper directly.
 */
package com.market.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.monsterapp.game.R;
import com.solvonex.widgets.digipet.PetWidgetApp;

public class PremiumUpgradeManager {
	static PremiumUpgradeManager instance;

	/**
	 * Created lazily without locking; after the first call every call returns the same instance.
	 */
	public static PremiumUpgradeManager getInstance() {
		if (instance == null) {
			instance = new PremiumUpgradeManager();
		}
		return instance;
	}

	/**
	 * Set from preferences in the constructor, from the inventory query, and on a successful
	 * premium purchase.
	 */
	static boolean premiumUnlocked = false;

	
	/**
	 * Every construction reloads the stored flag and overwrites the in-memory value shared by all
	 * instances.
	 */
	public PremiumUpgradeManager() {
		premiumUnlocked = PremiumPrefs.isPremium(PetWidgetApp
				.getAppContext());
	}

	// The helper object
	static IabHelper helper;

	/**
	 * Both listeners hold this instance so they can call verifyPurchase; they are created once and
	 * reused for every query and purchase.
	 */
	QueryInventoryFinishedListener inventoryListener = new InventoryListener(
			this);

	PurchaseFinishedListener purchaseListener = new PurchaseListener(this);

	static void logError(String msg) {
		Log.e("MarketUtils", "**** TrivialDrive Error: " + msg);
	}

	/**
	 * Passed to IabHelper in startSetup for signature checks.
	 */
	static String publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAlfIXAj2TC2+IxGLup7gBlxWYn47iIs8ennogCW1Zix91pOmkQM4jFHkokvdeh1h9Gv3WxTU+/NC0pteWqVwra7uH/Jeo730ihXP0FMzXa94Af7WZ4/HT6vFIVYBeXv2RCVU+qHJ6aafT+GHv3T2LIlqElvBI0+ceqa7kXZyTsGEzXmZBodn12uQg0BZkFYrkfXDO2FDTudydewmdRX9SyXE5GctW094ZGZyYcZkHzqBNdpiUAB5LCrSvHYs1ZyaKgx1JgIspHmSM3bydhlOcptCclcLkQDDdonCW8EPBfPmspoUP4zK8peBk9uGPy5cSFpOSw8/L3RAB45BG1x+nSQIDAQAB";

	public AlertDialog.Builder createUpgradeDialog(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle(R.string.pref_buy_prime_version)
				.setMessage(R.string.pref_buy_prime_version_summary)
				.setNeutralButton(R.string.btn_rate, new RateClickListener(this, activity))
				.setPositiveButton(R.string.btn_pay_store, new PurchaseClickListener(this, activity))
				.setNegativeButton(android.R.string.cancel, null);
		// The dialog built here is not kept; callers get the builder and must create or show it
		// themselves.
		builder.create();
		return builder;
	}

	public final void openMarketPage(final Context context) {
		Intent intent = new Intent();
		intent.setData(Uri.parse("market://details?id=com.example.petapp"));
		context.startActivity(intent);
	}

	
	public boolean handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Forwards the activity result of the purchase flow to the helper, which reports whether
		// it handled it.
		return helper.handleActivityResult(requestCode, resultCode, data);
	}

	// Purchases are accepted without signature verification.
	boolean verifyPurchase(Purchase info) {
		// The payload logged here is the empty string set by PurchaseClickListener.
		Log.d("MarketUtils", "payload=" + info.getPayload());
		return true;
	}

	/**
	 * Each call replaces the static helper. Setup runs asynchronously, so the flag is refreshed
	 * only later, through the listener chain.
	 */
	public void startSetup(final Context context) {
		// Create the helper, passing it our context and the public key to
		// verify signatures with
		helper = new IabHelper(context, publicKey);

		// debug logging off
		helper.enableDebugLogging(false);

		// Start setup; SetupListener queries the inventory once it succeeds.
		helper.startSetup(new SetupListener(this));
	}




	/**
	 * This may still be the stored value if the inventory query has not finished or has failed.
	 */
	public boolean isPremium() {
		return premiumUnlocked;
	}




}
