/*
 * Shows the status screen for the pet bound to one home-screen widget. onCreate finds the views,
 * sets fonts and the energy scale, reads the widget id from the Intent and calls loadPet, which
 * fetches the pet from PetDatabaseHelper, builds its looping sprite animation from MediaAssets
 * frames and fills the labels and progress bars. Premium status from PremiumUpgradeManager
 * controls the upgrade button, the lock hint, the banner ad and an interstitial that onPause shows
 * once loaded. onResume reloads when the Intent names another widget.
 */
package com.solvonex.widgets.digipet.activity;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.market.billing.PremiumUpgradeManager;
import com.market.billing.ui.BaseActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.monsterapp.game.R;
import com.solvonex.widgets.digipet.MediaAssets;
import com.solvonex.widgets.digipet.Pet;
import com.solvonex.widgets.digipet.data.PetUtils;
import com.solvonex.widgets.digipet.database.PetDatabaseHelper;
import com.solvonex.widgets.digipet.database.ToastHelper;

import java.util.Date;

public class PetViewActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Frame names looked up per pet through MediaAssets; the egg cycles three frames, other stages
	 * play x1, x2, x3 and back to x2 before looping.
	 */
	private static final String[] eggFrames = new String[] { "a1", "a2", "a3" };
	private static final String[] adultFrames = new String[] { "x1", "x2",
			"x3", "x2" };

	private Pet pet;
	private Resources resources;
	/**
	 * Widget id of the pet on screen; onResume compares against it to decide on a reload.
	 */
	private int widgetId;

	private ImageView moodImage;
	private ImageView statusImage;

	private TextView nameText;
	private TextView ageText;
	private TextView statusText;
	private TextView moodText;
	private TextView energyText;
	private TextView powerText;
	private TextView evoText;
	private TextView winsText;

	private ProgressBar energyBar;
	private ProgressBar powerBar;
	private ProgressBar evoBar;
	private ProgressBar winsBar;

	private Button freeVersionButton;
	private Button evolutionTreeButton;

	private ImageView petAnimation;
	/**
	 * Created once in onCreate before loadPet adds frames to it; it loops because one-shot is off.
	 */
	AnimationDrawable animation;

	private InterstitialAd interstitialAd;

	private PetDatabaseHelper petStore;

	/**
	 * Builds the bracketed label under each bar; for example 40 and 100 give "[ 40/100 ]".
	 */
	private String formatProgress(int value, int max) {
		return "[ " + String.valueOf(value) + "/" + String.valueOf(max) + " ]";
	}

	/**
	 * Only called for free users; onPause shows this ad once isLoaded reports true.
	 */
	private void loadInterstitial() {
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.interstitial_id));
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		interstitialAd.loadAd(adRequest);
		interstitialAd.setAdListener(new PetViewAdListener(this));

	}

	/**
	 * Requires onCreate to have found every view and created the animation first. A widget with no
	 * stored pet shows a toast and finishes the activity, and the else branch keeps the rest from
	 * running on a null pet.
	 */
	private void loadPet(int widgetId) {

		petStore = PetDatabaseHelper.getInstance(this);
		pet = petStore.getPetByWidgetId(widgetId);
		if (pet == null) {
			ToastHelper
					.showToast(
							this,
							"Fail to open. Please remove this monster and add it again from storage",
							Toast.LENGTH_LONG);
			finish();
		} else {
			String[] frames;

			// Stage 0 uses the "a" frames, every other stage the "x" frames
			int stage = PetUtils.getStage(pet.getPetId());
			if (stage == 0)
				frames = eggFrames;
			else
				frames = adultFrames;

			// Each frame lasts 300 ms, so the egg loop takes 900 ms and the four-frame loop 1200
			// ms.
			for (int i = 0; i < frames.length; i++) {
				Bitmap frame = MediaAssets.getInstance().getBitmap(
						pet.getPetId(), frames[i]);
				animation.addFrame(new BitmapDrawable(frame), 300);
			}
			petAnimation.setImageDrawable(animation);

			// post queues the start task on the view's message queue, so it runs after this setup
			// returns rather than inside it.
			petAnimation.post(new PetViewStartTask(this));

			moodImage.setImageResource(getMoodIcon(pet.getMood()));

			// Status 2 shows the injury icon and 1 the sick icon; any other status hides the icon.
			if (pet.getStatus() == 2)
				statusImage.setImageResource(R.drawable.status_injury);
			else if (pet.getStatus() == 1)
				statusImage.setImageResource(R.drawable.status_sick);
			else
				statusImage.setVisibility(View.GONE);

			nameText.setText(getNameInfo());
			ageText.setText(getAgeText());
			statusText.setText(getStatusText());
			moodText.setText(getMoodText());

			energyBar.setProgress(pet.getEnergy());

			// Max is set before progress so the progress value is not clamped to an older, smaller
			// max.
			powerBar.setMax(pet.getData().maxPower);
			powerBar.setProgress(pet.getPower());

			// The bar shows evoPtsRemain minus evoPts: with evoPtsRemain 100 and evoPts 30 it
			// reads "[ 70/100 ]".
			evoBar.setMax(pet.getData().evoPtsRemain);
			evoBar.setProgress(pet.getData().evoPtsRemain - pet.getEvoPts());

			// Wins are shown against total battles: 4 wins in 10 battles reads "[ 4/10 ]".
			winsBar.setMax(pet.getBattles());
			winsBar.setProgress(pet.getWins());

			// Labels read back from the bars, so they show values after each bar's clamping to its
			// max.
			energyText.setText(formatProgress(energyBar.getProgress(),
					energyBar.getMax()));

			powerText.setText(formatProgress(powerBar.getProgress(),
					powerBar.getMax()));

			evoText.setText(formatProgress(evoBar.getProgress(),
					evoBar.getMax()));

			winsText.setText(formatProgress(winsBar.getProgress(),
					winsBar.getMax()));

			// Locks information

			if (!PremiumUpgradeManager.getInstance().isPremium()) {
				// For free users, species type 3 or higher shows the lock hint and icon and hides
				// the evo label; lower types reverse that. Premium users keep the layout's
				// defaults.
				if (pet.getSpeciesType() >= 3) {
					findViewById(R.id.textView_lockhint).setVisibility(
							View.VISIBLE);
					findViewById(R.id.imageView_lock).setVisibility(
							View.VISIBLE);
					evoText.setVisibility(View.GONE);
				} else {
					findViewById(R.id.textView_lockhint).setVisibility(
							View.GONE);
					findViewById(R.id.imageView_lock).setVisibility(View.GONE);
					evoText.setVisibility(View.VISIBLE);
				}
			}

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent result) {
		Log.d("PetViewActivity", "onActivityResult(" + requestCode + ","
				+ resultCode + "," + result);

		// Pass on the activity result to the billing manager
		if (!PremiumUpgradeManager.getInstance()
				.handleActivityResult(requestCode, resultCode, result)) {
			super.onActivityResult(requestCode, resultCode, result);
		} else {
			Log.d("PetViewActivity", "onActivityResult handled by IABUtil.");
		}

	}

	/**
	 * Maps mood 0 to 3 onto the happy, sad, angry and normal icons; any other mood returns -1.
	 */
	private int getMoodIcon(int mood) {
		int resId = -1;

		switch (mood) {
		case 0:
			resId = R.drawable.mood_happy;
			break;
		case 1:
			resId = R.drawable.mood_sad;
			break;
		case 2:
			resId = R.drawable.mood_angry;
			break;
		case 3:
			resId = R.drawable.mood_normal;
			break;
		}

		return resId;
	}

	private String getNameInfo() {
		String info = "";

		info += pet.getName();
		info += "\n";

		info += "[ " + pet.getData().formalName + " ]";
		return info;
	}

	/**
	 * Age is whole days by integer division: 90,000,000 ms since creation is 1 day, as one day is
	 * 86,400,000 ms. A creation time later than now gives "Unknown".
	 */
	private String getAgeText() {
		String ageText = "";

		Date currentTime = new Date();
		long diff = currentTime.getTime() - pet.getCreateTime().getTime();

		if (diff < 0)
			ageText += "Unknown";
		else {
			ageText += (diff / 1000 / 60 / 60 / 24);
		}

		ageText += "  [ " + getStageLabel(pet.getSpeciesType()) + " ]";

		return ageText;
	}

	/**
	 * Indexes the pet_status array by status; a status at or past the array's end gives "Unknown".
	 */
	private String getStatusText() {
		String statusText = "";

		String[] statusLabels = getResources().getStringArray(
				R.array.pet_status);

		if (statusLabels.length > pet.getStatus()) {
			statusText += statusLabels[pet.getStatus()];
		} else {
			statusText += "Unknown";
		}

		return statusText;
	}

	/**
	 * Same lookup as getStatusText, using the pet_mood array and the mood value.
	 */
	private String getMoodText() {
		String moodText = "";

		String[] moodLabels = getResources().getStringArray(R.array.pet_mood);

		if (moodLabels.length > pet.getMood()) {
			moodText += moodLabels[pet.getMood()];
		} else {
			moodText += "Unknown";
		}

		return moodText;
	}

	/**
	 * Maps types 0 to 7 to their stage labels; any other value returns an empty string.
	 */
	public String getStageLabel(int stageType) {
		String stageStr = "";

		switch (stageType) {
		case 0:
			stageStr = getString(R.string.label_egg);
			break;
		case 1:
			stageStr = getString(R.string.label_baby1);
			break;
		case 2:
			stageStr = getString(R.string.label_baby11);
			break;
		case 3:
			stageStr = getString(R.string.label_child);
			break;
		case 4:
			stageStr = getString(R.string.label_adult);
			break;
		case 5:
			stageStr = getString(R.string.label_perfect);
			break;
		case 6:
			stageStr = getString(R.string.label_ultimate);
			break;
		case 7:
			stageStr = getString(R.string.label_ultra);
			break;

		}

		return stageStr;
	}

	/**
	 * The evolution tree button passes the first digit of the pet id as the "version" extra, the
	 * key EvoTreeActivity reads.
	 */
	@Override
	public void onClick(View view) {

		if (view.getId() == freeVersionButton.getId()) {
			PremiumUpgradeManager.getInstance().createUpgradeDialog(this)
					.show();

		} else if (view.getId() == evolutionTreeButton.getId()) {
			int version = PetUtils.getFirstDigit(pet.getPetId());
			Intent i = new Intent(this, EvoTreeActivity.class);
			i.putExtra("version", version);
			startActivity(i);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pet_view);
		setTitle(R.string.label_monster_info);

		Typeface typeFace = Typeface.createFromAsset(getAssets(),
				"fonts/BIRDB.ttf");

		resources = getResources();

		nameText = (TextView) findViewById(R.id.textView_name);
		ageText = (TextView) findViewById(R.id.textView_age);
		moodText = (TextView) findViewById(R.id.textView_mood);
		statusText = (TextView) findViewById(R.id.textView_status);
		energyText = (TextView) findViewById(R.id.textView_energy);
		powerText = (TextView) findViewById(R.id.textView_power);
		evoText = (TextView) findViewById(R.id.textView_evopt);
		winsText = (TextView) findViewById(R.id.textView_wins);

		energyBar = (ProgressBar) findViewById(R.id.progressBar_energy);
		powerBar = (ProgressBar) findViewById(R.id.progressBar_power);
		evoBar = (ProgressBar) findViewById(R.id.progressBar_evopt);
		winsBar = (ProgressBar) findViewById(R.id.progressBar_wins);

		moodImage = (ImageView) findViewById(R.id.imageView_mood);
		statusImage = (ImageView) findViewById(R.id.imageView_status);

		freeVersionButton = (Button) findViewById(R.id.freeversion);
		if (!PremiumUpgradeManager.getInstance().isPremium()) {
			freeVersionButton.setVisibility(View.VISIBLE);
			freeVersionButton.setOnClickListener(this);
		}

		evolutionTreeButton = (Button) findViewById(R.id.button_evolutiontree);
		evolutionTreeButton.setOnClickListener(this);

		nameText.setTypeface(typeFace);
		ageText.setTypeface(typeFace);
		moodText.setTypeface(typeFace);
		statusText.setTypeface(typeFace);
		energyText.setTypeface(typeFace);
		powerText.setTypeface(typeFace);
		evoText.setTypeface(typeFace);
		winsText.setTypeface(typeFace);

		// Set before loadPet so the energy label reads out of 100.
		energyBar.setMax(100);

		animation = new AnimationDrawable();
		animation.setOneShot(false);
		petAnimation = (ImageView) findViewById(R.id.imageViewPetAnimation);

		Intent i = getIntent();
		// INVALID_APPWIDGET_ID (0) is used when the intent carries none.
		widgetId = i.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

		// Must run after every view and the animation exist, since loadPet writes to them.
		loadPet(widgetId);

		AdView adView = (AdView) findViewById(R.id.adView);

		if (!PremiumUpgradeManager.getInstance().isPremium()) {
			adView.setVisibility(View.VISIBLE);

			AdRequest.Builder adRequest = new AdRequest.Builder();
			adRequest.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
			adView.loadAd(adRequest.build());
		} else {
			adView.setVisibility(View.GONE);
		}

		// onPause uses the same check, so interstitialAd is only touched when it was created here.
		if (!PremiumUpgradeManager.getInstance().isPremium())
			loadInterstitial();

	}

	@Override
	public void onPause() {
		super.onPause();

		// Shows the interstitial on leaving the screen, but only once it has finished loading.
		if (!PremiumUpgradeManager.getInstance().isPremium()) {
			if (interstitialAd.isLoaded()) {
				interstitialAd.show();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		int newWidgetId = getIntent().getIntExtra(
				AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

		// Reloads only when the Intent names a different widget than the one on screen, then
		// records the new id.
		if (newWidgetId != widgetId) {
			loadPet(newWidgetId);
			widgetId = newWidgetId;
		}

	}

}
