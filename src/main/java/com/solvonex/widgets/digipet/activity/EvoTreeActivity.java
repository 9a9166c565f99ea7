/*
 * Draws the evolution tree for one pet version as a fixed grid of sprites, shown in color, grayed
 * or masked depending on whether each pet is unlocked. onCreate loads the unlocked ids from
 * PetUtils, reads the version from the launching Intent, and asks getStageDrawable for an image
 * for each stage-and-branch slot, from the egg to the single ultra slot. Premium status from
 * PremiumUpgradeManager decides whether high stages show a lock and whether the upgrade button and
 * banner ad appear. Billing results go to the upgrade manager first.
 */
package com.solvonex.widgets.digipet.activity;

import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.market.billing.PremiumUpgradeManager;
import com.market.billing.ui.BaseActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.monsterapp.game.R;
import com.solvonex.widgets.digipet.data.PetUtils;

import java.util.Iterator;
import java.util.List;

public class EvoTreeActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Read from the Intent's "version" extra, defaulting to 1; it feeds every buildPetId call.
	 */
	private int version;
	/**
	 * Unlocked pet ids held as Strings, so lookups convert the numeric id with String.valueOf.
	 */
	private List unlockedIds;

	private ImageView eggImage;

	private ImageView babyImage1;
	private ImageView babyImage2;

	private ImageView child1Image;
	private ImageView child2Image;
	private ImageView child3Image;

	private ImageView adult1Image;
	private ImageView adult2Image;
	private ImageView adult3Image;
	private ImageView adult4Image;
	private ImageView adult5Image;

	private ImageView perfect1Image;
	private ImageView perfect2Image;
	private ImageView perfect3Image;
	private ImageView perfect4Image;
	private ImageView perfect5Image;

	private ImageView ultimate1Image;
	private ImageView ultimate2Image;
	private ImageView ultimate3Image;

	private ImageView ultra1Image;

	private Button freeVersionButton;

	/**
	 * Looks up the drawable named "p" followed by the built id, so each slot needs a matching
	 * resource. mutate gives this drawable its own state, so the grayscale filter does not change
	 * other drawables loaded from the same resource.
	 */
	private Drawable getStageDrawable(int version, int stage, int branch) {
		Drawable result;

		int id = PetUtils.buildPetId(version, stage, branch);
		int resId = getResources().getIdentifier("p" + id, "drawable",
				getPackageName());
		result = getResources().getDrawable(resId).mutate();

		// Unlocked ids keep the full-color sprite. For a locked one, a free user sees the lock
		// icon from stage 5 up; otherwise stage 7 shows the unknown image and lower stages a
		// grayscale sprite. Example: a locked stage 6 gives the lock for a free user and a
		// grayscale sprite for a premium user.
		if (!unlockedIds.contains(String.valueOf(id))) {
			if (!PremiumUpgradeManager.getInstance().isPremium()
					&& stage >= 5) {
				result = getResources().getDrawable(R.drawable.lock);
			} else {
				if (stage == 7)
					result = getResources().getDrawable(R.drawable.unknown);
				else
					result = toGrayscale(result);
			}
		}

		return result;
	}

	/**
	 * Sets saturation to 0 and applies the filter to the passed drawable itself, returning that
	 * same object.
	 */
	private Drawable toGrayscale(Drawable originalImg) {
		ColorMatrix matrixGrayscale = new ColorMatrix();
		matrixGrayscale.setSaturation(0);

		ColorMatrixColorFilter filterGrayscale = new ColorMatrixColorFilter(
				matrixGrayscale);

		originalImg.setColorFilter(filterGrayscale);
		return originalImg;
	}

	
	/**
	 * Lets the billing manager consume purchase results first; only results it reports as
	 * unhandled reach the superclass.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent result) {
		Log.d("EvoTreeActivity", "onActivityResult(" + requestCode + ","
				+ resultCode + "," + result);

		if (!PremiumUpgradeManager.getInstance()
				.handleActivityResult(requestCode, resultCode, result)) {
			super.onActivityResult(requestCode, resultCode, result);
		} else {
			Log.d("EvoTreeActivity", "onActivityResult handled by IABUtil.");
		}

	}

	@Override
	public void onClick(View v) {
		Log.d("EvoTreeActivity", "onClick");

		// The free-version button is the only view this class registers with the listener, and
		// only for free users.
		if (v.getId() == freeVersionButton.getId()) {
			openMarketPage();

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.evotree_activity);

		setTitle(R.string.title_evolution_tree);

		// Loaded before any slot is drawn, since getStageDrawable checks every id against this
		// list.
		unlockedIds = PetUtils.loadPetIds(this);
		for (Iterator iterator = unlockedIds.iterator(); iterator.hasNext();) {
			String id = (String) iterator.next();
			Log.d("EvoTreeActivity", "id:" + id);

		}

		// free version information
		freeVersionButton = (Button) findViewById(R.id.freeversion);
		// Only free users get the button shown and wired to onClick; otherwise it keeps the
		// layout's visibility.
		if (!PremiumUpgradeManager.getInstance().isPremium()) {
			freeVersionButton.setVisibility(View.VISIBLE);
			freeVersionButton.setOnClickListener(this);
		}

		Intent i = getIntent();
		version = i.getIntExtra("version", 1);

		eggImage = (ImageView) findViewById(R.id.imageView_egg);

		babyImage1 = (ImageView) findViewById(R.id.imageView_baby1);
		babyImage2 = (ImageView) findViewById(R.id.imageView_baby2);

		child1Image = (ImageView) findViewById(R.id.imageView_child1);
		child2Image = (ImageView) findViewById(R.id.imageView_child2);
		child3Image = (ImageView) findViewById(R.id.imageView_child3);

		adult1Image = (ImageView) findViewById(R.id.imageView_adult1);
		adult2Image = (ImageView) findViewById(R.id.imageView_adult2);
		adult3Image = (ImageView) findViewById(R.id.imageView_adult3);
		adult4Image = (ImageView) findViewById(R.id.imageView_adult4);
		adult5Image = (ImageView) findViewById(R.id.imageView_adult5);

		perfect1Image = (ImageView) findViewById(R.id.imageView_perfect1);
		perfect2Image = (ImageView) findViewById(R.id.imageView_perfect2);
		perfect3Image = (ImageView) findViewById(R.id.imageView_perfect3);
		perfect4Image = (ImageView) findViewById(R.id.imageView_perfect4);
		perfect5Image = (ImageView) findViewById(R.id.imageView_perfect5);

		ultimate1Image = (ImageView) findViewById(R.id.imageView_ultimate1);
		ultimate2Image = (ImageView) findViewById(R.id.imageView_ultimate2);
		ultimate3Image = (ImageView) findViewById(R.id.imageView_ultimate3);

		ultra1Image = (ImageView) findViewById(R.id.imageView_ultra1);

		// Slots are stage-and-branch pairs: stages 0 to 2 have one branch each, stage 3 three,
		// stages 4 and 5 five each, stage 6 three and stage 7 one, twenty slots in all.
		eggImage.setImageDrawable(getStageDrawable(version, 0, 0));

		babyImage1.setImageDrawable(getStageDrawable(version, 1, 0));
		babyImage2.setImageDrawable(getStageDrawable(version, 2, 0));

		child1Image.setImageDrawable(getStageDrawable(version, 3, 0));
		child2Image.setImageDrawable(getStageDrawable(version, 3, 1));
		child3Image.setImageDrawable(getStageDrawable(version, 3, 2));

		adult1Image.setImageDrawable(getStageDrawable(version, 4, 0));
		adult2Image.setImageDrawable(getStageDrawable(version, 4, 1));
		adult3Image.setImageDrawable(getStageDrawable(version, 4, 2));
		adult4Image.setImageDrawable(getStageDrawable(version, 4, 3));
		adult5Image.setImageDrawable(getStageDrawable(version, 4, 4));

		perfect1Image.setImageDrawable(getStageDrawable(version, 5, 0));
		perfect2Image.setImageDrawable(getStageDrawable(version, 5, 1));
		perfect3Image.setImageDrawable(getStageDrawable(version, 5, 2));
		perfect4Image.setImageDrawable(getStageDrawable(version, 5, 3));
		perfect5Image.setImageDrawable(getStageDrawable(version, 5, 4));

		ultimate1Image.setImageDrawable(getStageDrawable(version, 6, 0));
		ultimate2Image.setImageDrawable(getStageDrawable(version, 6, 1));
		ultimate3Image.setImageDrawable(getStageDrawable(version, 6, 2));

		ultra1Image.setImageDrawable(getStageDrawable(version, 7, 0));

		AdView adView = (AdView) findViewById(R.id.adView);

		// Free users get a banner ad with the emulator registered as a test device; premium users
		// have the view set to GONE.
		if (!PremiumUpgradeManager.getInstance().isPremium()) {
			adView.setVisibility(View.VISIBLE);

			AdRequest.Builder adRequest = new AdRequest.Builder();
			adRequest.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
			adView.loadAd(adRequest.build());
		} else {
			adView.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// This only hides the banner, so an upgrade completed after onCreate takes effect on
		// resume; nothing here shows it again.
		if (PremiumUpgradeManager.getInstance().isPremium()) {
			AdView adView = (AdView) findViewById(R.id.adView);
			adView.setVisibility(View.GONE);
		}
	}

}
