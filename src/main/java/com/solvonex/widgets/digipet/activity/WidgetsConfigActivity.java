/*
 * A widget setup wizard driven by the step field. Step 0 picks an egg in a gallery, steps 1 and 2
 * show the background gallery and then the name field, and a Next press at step 3 saves the
 * choices into the "configure" preferences and returns RESULT_OK with the widget id. The list
 * button instead starts PetsListActivity to bind an existing inactive pet, and that pick's OK
 * result ends this activity too. The static helpers read and write the same "configure" file, so
 * other code can find the pending widget.
 */
package com.solvonex.widgets.digipet.activity;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.monsterapp.game.R;
import com.solvonex.widgets.digipet.PetWidgetApp;
import com.solvonex.widgets.digipet.database.PetDatabaseHelper;
import com.solvonex.widgets.digipet.database.ToastHelper;

import java.util.List;

/**
 * The controller for the widget configuration activity
 */
public class WidgetsConfigActivity extends Activity implements View.OnClickListener, View.OnFocusChangeListener,
        AdapterView.OnItemSelectedListener {

	private Context appContext;
	private PetDatabaseHelper petStore;
	private List availablePets;

	/**
	 * Stays invalid when the launch has no extras, which makes onCreate call finish.
	 */
	int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	int galleryItemHeight;
	int galleryItemWidth;

	private ImageButton backButton;
	private ImageButton nextButton;
	private ImageButton listButton;

	private EditText petNameInput;
	private Gallery gallery;

	// dummy view(Image) for egg displaying.
	private ImageView eggPreview;

	private TextView infoText;
	private TextView guideText;
	/**
	 * 0 chooses the egg, 1 the background and 2 the name; 3 is only reached briefly to save, or
	 * drops back to 2 when the name is empty.
	 */
	private int step;

	/**
	 * Both hold gallery positions, not resource ids, and saveNewWidget stores them as given.
	 */
	private int selectedEgg;
	private int selectedBackground;

	private EggGalleryAdapter eggAdapter;
	private BackgroundGalleryAdapter backgroundAdapter;

	/**
	 * Indexed by gallery position to fill the info text.
	 */
	private String[] eggNames;
	private String[] sceneNames;

	/**
	 * Stores the settings chosen for a new widget and marks it as new.
	 */
	public static void saveNewWidget(Context appContext, int widgetId, String name, int eggId, int background) {
		// The one "configure" file holds a single pending widget, so each save overwrites the
		// previous one; commit writes it synchronously.
		SharedPreferences.Editor editor = appContext.getSharedPreferences(
		// Store the widget id, egg id, background id.
		"configure", Context.MODE_PRIVATE).edit();

		editor.putBoolean("new", true);
		editor.putInt("widget_id", widgetId);
		editor.putString("name", name);
		editor.putInt("egg_id", eggId);
		editor.putInt("bg_id", background);

		editor.commit();
	}

	/**
	 * Changes only the "new" flag and leaves the stored ids and name as they are.
	 */
	public static void setNewFlag(Context appContext, boolean newFlag) {
		SharedPreferences.Editor editor = appContext.getSharedPreferences(
				"configure", Context.MODE_PRIVATE).edit();

		editor.putBoolean("new", newFlag);

		editor.commit();
	}

	public static boolean isNewWidget(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("configure", Context.MODE_PRIVATE);
		// False when nothing has been saved yet.
		boolean isNew = prefs.getBoolean("new", false);
		return isNew;
	}

	public static int loadWidgetId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("configure", Context.MODE_PRIVATE);
		// Returns -1 when no widget was saved; the egg and background loaders use the same
		// default.
		int widgetId = prefs.getInt("widget_id", -1);

		return widgetId;
	}

	public static String loadPetName(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("configure", Context.MODE_PRIVATE);
		// When no name is stored, "Unknow" is returned as written.
		String petName = prefs.getString("name", "Unknow");

		return petName;
	}

	public static int loadEggId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("configure", Context.MODE_PRIVATE);
		int eggId = prefs.getInt("egg_id", -1);

		return eggId;
	}

	public static int loadBackgroundId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("configure", Context.MODE_PRIVATE);
		int backgroundId = prefs.getInt("bg_id", -1);

		return backgroundId;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 is the inactive pet pick; only RESULT_OK ends the wizard with the widget id,
		// and a cancel leaves it at its current step.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				Log.d("WidgetsConfigAcitivity", "onActivityResult mAppWidgetId=" + appWidgetId);

				Intent resultValue = new Intent();
				resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
				setResult(RESULT_OK, resultValue);
				finish();
			}
		}
	}

	/**
	 * onClick
	 */
	@Override
	public void onClick(View v) {
		int eggResId = 0;
		switch (v.getId()) {
		case R.id.btn_back:
			// Back at the first step finishes, and the host receives the RESULT_CANCELED set in
			// onCreate.
			if (step == 0) {
				Log.d("WidgetsConfigAcitivity", "RESULT_CANCELED finish");
				finish();
			} else {
				step--;
			}
			break;
		case R.id.btn_next:
			// Next only advances the counter; the block below redraws the views for the new step.
			step++;
			break;
		case R.id.btn_list:
			// Call the pick pet
			Intent launchIntent = new Intent(appContext, PetsListActivity.class);
			launchIntent.setAction("ACTION_PICK_INACTIVE");
			launchIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			startActivityForResult(launchIntent, 1);
			// Returns before the redraw below, because the step has not changed.
			return;
		default:
			// Nothing to do...
			break;
		}

		if (v.getId() == R.id.btn_back || v.getId() == R.id.btn_next) {
			if (step == 0) {
				guideText.setText(R.string.guild_step1);
				petNameInput.setVisibility(View.INVISIBLE);
				eggPreview.setVisibility(View.INVISIBLE);
				gallery.setAdapter(eggAdapter);
			} else if (step == 1) {
				guideText.setText(R.string.guild_step2);
				petNameInput.setVisibility(View.INVISIBLE);
				
				// display the egg.
				eggResId = (Integer) eggAdapter.getItem(selectedEgg);
				eggPreview.setImageResource(eggResId);
				eggPreview.setVisibility(View.VISIBLE);
				Animation anim = AnimationUtils.loadAnimation(appContext, R.anim.config_egg_enter);
				eggPreview.startAnimation(anim);
				
				// From now on gallery selections record the background in onItemSelected.
				gallery.setAdapter(backgroundAdapter);
			} else if (step == 2) {
				guideText.setText(R.string.guild_step3);
				petNameInput.setVisibility(View.VISIBLE);
				// Taking focus fires onFocusChange, which opens the soft keyboard.
				if (!petNameInput.hasFocus()) {
					petNameInput.requestFocus();
				}
			} else if (step == 3) {
				// Trimming makes a name of only spaces count as empty; "  Rex " becomes "Rex".
				String petName = petNameInput.getText().toString().trim();
				if (petName.length() < 1) {
					ToastHelper.showToast(this, "Please enter a name", Toast.LENGTH_SHORT);
					// Back to the name step, so the next Next press checks the name again.
					step = 2;
					if (!petNameInput.hasFocus()) {
						petNameInput.requestFocus();
					}
				} else {
					petNameInput.setVisibility(View.INVISIBLE);
					
					// Saves the pending widget before asking the application object to update it.
					WidgetsConfigActivity.saveNewWidget(appContext, appWidgetId, petName, selectedEgg, selectedBackground);

					((PetWidgetApp) appContext.getApplicationContext()).updatePetWidget(appWidgetId);

					// Make sure we pass back the original appWidgetId
					Intent resultValue = new Intent();
					resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
					setResult(RESULT_OK, resultValue);
					finish();
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("WidgetsConfigAcitivity", "onCreate");
		super.onCreate(savedInstanceState);

		// Set first, so any finish before success, such as a missing widget id, reports a cancel
		// to the widget host.
		setResult(RESULT_CANCELED);

		setContentView(R.layout.config_activity);

		// Get the Activity launch intent
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
		}

		// The activity itself, not the application context; step 3 asks it for the application
		// context to reach PetWidgetApp.
		appContext = this;
		petStore = PetDatabaseHelper.getInstance(this);
		availablePets = petStore.getInactivePets();

		// Get some resources
		galleryItemHeight = appContext.getResources().getDimensionPixelSize(R.dimen.gallery_item_height);
		galleryItemWidth = appContext.getResources().getDimensionPixelSize(R.dimen.gallery_item_width);
		eggNames = appContext.getResources().getStringArray(R.array.names_egg);
		sceneNames = appContext.getResources().getStringArray(R.array.names_scene);

		//
		// find views and init them
		//

		// init buttons
		backButton = (ImageButton) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		nextButton = (ImageButton) findViewById(R.id.btn_next);
		nextButton.setOnClickListener(this);
		listButton = (ImageButton) findViewById(R.id.btn_list);
		listButton.setOnClickListener(this);

		// Edit
		petNameInput = (EditText) findViewById(R.id.editText_petName);
		petNameInput.setVisibility(View.INVISIBLE);
		// Focus changes here drive the keyboard in onFocusChange.
		petNameInput.setOnFocusChangeListener(this);

		// info text
		infoText = (TextView) findViewById(R.id.info);

		// Dummy egg view
		eggPreview = (ImageView) findViewById(R.id.imageView_dummyEgg);
		eggPreview.setVisibility(View.INVISIBLE);

		// Guide Text
		guideText = (TextView) findViewById(R.id.textView_guild);
		guideText.setText(R.string.guild_step1);

		// Gallery
		gallery = (Gallery) findViewById(R.id.gallery);
		eggAdapter = new EggGalleryAdapter(this, this);
		backgroundAdapter = new BackgroundGalleryAdapter(this, this);
		// The wizard starts at step 0 with the egg gallery.
		gallery.setAdapter(eggAdapter);
		gallery.setOnItemSelectedListener(this);
		step = 0;
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Only gaining focus on the name field opens the keyboard, with the HIDE_IMPLICIT_ONLY
		// flag as given.
		if (hasFocus) {

			// Automatic display keyboard
			if (view.equals(petNameInput)) {
				InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(petNameInput, InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id) {
		// The current step decides what a gallery selection means; at step 0 it is the egg.
		if (step == 0) { // STEP_CHOOSE_EGG
			selectedEgg = position;
			if (eggNames != null && eggNames.length >= position)
				infoText.setText(eggNames[position]);
		} else if (step == 1 || step == 2) { // STEP_CHOOSE_BACKGROUND
			Log.d("WidgetsConfigAcitivity", "mCurStep == STEP_CHOOSE_BACKGROUND postion=" + position);
			// At steps 1 and 2 the gallery still shows backgrounds, so a selection there still
			// sets the background.
			selectedBackground = position;
			if (sceneNames != null && sceneNames.length >= position)
				infoText.setText(sceneNames[position]);
		}
	}

	/**
	 * Empty, so the last recorded egg and background stay in place.
	 */
	@Override
	public void onNothingSelected(AdapterView parent) {

	}
}
