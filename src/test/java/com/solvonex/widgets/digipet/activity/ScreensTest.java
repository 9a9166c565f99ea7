/*
 * Opens the app's activities directly on pets seeded through AppDriver. Each test checks what a
 * screen shows and which activity or dialog it starts next. The helpers do small jobs: build an
 * activity through setup, tag an intent with a widget id, and read text, a drawable's source
 * resource, or the next started activity. Premium status is shared by every screen through
 * PremiumUpgradeManager's instance. buyPremium changes it through the real purchase dialog, and
 * tearDown resets statics after each test.
 */
package com.solvonex.widgets.digipet.activity;

import static com.solvonex.widgets.digipet.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.preference.CheckBoxPreference;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.market.billing.IabHelper;
import com.market.billing.PremiumUpgradeManager;
import com.monsterapp.game.R;
import com.solvonex.widgets.digipet.Pet;
import com.solvonex.widgets.digipet.PetWidgetApp;
import com.solvonex.widgets.digipet.PetWidgetProvider;
import com.solvonex.widgets.digipet.database.PetDatabaseHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

/** The app's screens on pets the app itself stored. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@After
	public void tearDown() throws Exception {
		// Called after every test, because tests here buy premium and toggle statics such as
		// PetWidgetApp.hapticEnabled.
		resetStatics();
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup takes the activity through create, start, resume and visible, so its views exist
		// when the test reads them.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static Intent forWidget(Class<?> type, int widgetId) {
		// The details screen looks the pet up by this extra. An id with no pet makes it finish, as
		// widget 99 shows.
		return new Intent(app(), type).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int resOf(Drawable d) {
		// Robolectric records which resource a drawable was created from, so images are compared
		// by resource id, not by pixels.
		return shadowOf(d).getCreatedFromResId();
	}

	private static String nextStarted() {
		// Each call removes one entry from the application's queue of started activities, so calls
		// must follow the order of starts.
		return shadowOf(app()).getNextStartedActivity().getComponent().getClassName();
	}

	/** Buys premium as a user would, after a test's own call let the billing stand-in take it. */
	private static void buyPremium(int widgetId) {
		// Purchases of "premium" do not go through until allowed. After that, the free-version
		// button, its dialog's positive button and idle complete a real purchase.
		IabHelper.allowPurchase("premium");
		PetViewActivity view = start(PetViewActivity.class, forWidget(PetViewActivity.class, widgetId));
		view.findViewById(R.id.freeversion).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void mainScreenHoldsThreeTabs() {
		TabHost host = start(DigipetActivity.class, new Intent(Intent.ACTION_MAIN)).getTabHost();
		assertEquals("petslistt", host.getCurrentTabTag());
		String[] tags = { "petslistt", "evotree", "settings" };
		int[] labels = { R.string.label_mypets, R.string.label_evotrees, R.string.label_settings };
		int[] icons = { R.drawable.ic_tab_petlist, R.drawable.ic_tab_evotree, R.drawable.ic_tab_settings };
		Class<?>[] screens = { PetsListActivity.class, VersionSelectActivity.class, SettingsActivity.class };
		for (int i = 0; i < 3; i++) {
			host.setCurrentTab(i);
			assertEquals(tags[i], host.getCurrentTabTag());
			// Each tab's label, icon and content intent come from the shadow spec. Starting that
			// intent shows the tab's screen opens.
			ShadowTabHost.ShadowTabSpec spec = shadowOf(shadowOf(host).getSpecByTag(tags[i]));
			assertEquals(app().getString(labels[i]), spec.getIndicatorLabel());
			assertEquals(icons[i], resOf(spec.getIndicatorIcon()));
			Intent tab = spec.getContentAsIntent();
			assertEquals(screens[i].getName(), tab.getComponent().getClassName());
			assertNotNull(start(screens[i].asSubclass(Activity.class), tab));
		}
	}

	@Test
	public void petsListShowsRowsOpensDetailsAndDeletesOnlyStoredPets() throws Exception {
		int active = addHatchedPet(0, "Rex");
		int gone = addHatchedPet(1, "Max");
		// removePet unbinds Max from its widget but keeps the row, so the list holds one active
		// pet and one stored pet.
		app().removePet(gone);
		PetsListActivity list = start(PetsListActivity.class, new Intent(app(), PetsListActivity.class));
		assertEquals(View.VISIBLE, list.findViewById(R.id.textView_note).getVisibility());
		assertEquals(2, list.getListAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			Pet pet = (Pet) list.getListAdapter().getItem(i);
			// An active row shows bg_0 and the active label. A stored row shows the storage image
			// and label. Both have a power bar with maximum 10.
			View row = list.getListAdapter().getView(i, null, list.getListView());
			assertEquals(pet.getName(), ((TextView) row.findViewById(R.id.textViewName)).getText().toString());
			assertEquals(app().getString(pet.isActive() ? R.string.label_active : R.string.label_store),
					((TextView) row.findViewById(R.id.textView_active)).getText().toString());
			assertEquals(pet.isActive() ? R.drawable.bg_0 : R.drawable.storage, resOf(((ImageView) row.findViewById(R.id.imageView_active)).getDrawable()));
			assertEquals(10, ((ProgressBar) row.findViewById(R.id.progressBarList_power)).getMax());
			assertNotNull(((ImageView) row.findViewById(R.id.imageViewPetAvatar)).getDrawable());
		}
		// The list order is not fixed by the test, so the active row is found by checking item 0.
		int activeRow = ((Pet) list.getListAdapter().getItem(0)).isActive() ? 0 : 1;

		shadowOf(list.getListView()).performItemClick(activeRow);
		Intent details = shadowOf(list).getNextStartedActivity();
		assertEquals(PetViewActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(active, details.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		list.findViewById(R.id.button_guide).performClick();
		assertEquals(HowToStartActivity.class.getName(), nextStarted());

		// Deleting the active pet is refused with a toast, though the menu item still counts as
		// handled.
		assertTrue(list.onContextItemSelected(deleteItem(list, activeRow)));
		assertEquals(app().getString(R.string.err_cannot_not_delete), ShadowToast.getTextOfLatestToast());
		// Deleting the stored pet goes through the confirm dialog. After idle, one row is left and
		// the database has no pet for that widget id.
		list.onContextItemSelected(deleteItem(list, 1 - activeRow));
		showDialog(list, R.id.dialog_delete_pet_confirmation).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, list.getListAdapter().getCount());
		assertNull(PetDatabaseHelper.getInstance(app()).getPetByWidgetId(gone));
	}

	private static RoboMenuItem deleteItem(PetsListActivity list, int position) {
		// onContextItemSelected finds the row through getMenuInfo, so this item returns an
		// AdapterContextMenuInfo with the row's position as both position and id.
		final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, position);
		return new RoboMenuItem(R.id.menu_delete) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		};
	}

	@Test
	public void evolutionTreesShowUnlockedGreyAndLockedStages() {
		addHatchedPet(0, "Rex");
		VersionSelectActivity versions = start(VersionSelectActivity.class, new Intent());
		GridView grid = (GridView) versions.findViewById(R.id.gridView1);
		// Item 2 is "Holy Egg" and clicking it asks for version 3, so the version is the position
		// plus one.
		assertEquals(5, grid.getAdapter().getCount());
		assertEquals("Holy Egg", ((java.util.Map<?, ?>) grid.getAdapter().getItem(2)).get("ItemText"));
		grid.performItemClick(null, 2, 2);
		Intent tree = shadowOf(versions).getNextStartedActivity();
		assertEquals(3, tree.getIntExtra("version", 0));

		// In version 1 the egg and first baby are in full color, the second baby is greyed by a
		// color filter, and the later stages show the lock image while the user has not paid.
		EvoTreeActivity free = start(EvoTreeActivity.class, new Intent().putExtra("version", 1));
		Drawable egg = ((ImageView) free.findViewById(R.id.imageView_egg)).getDrawable();
		assertEquals(R.drawable.p1000, resOf(egg));
		assertNull(egg.getColorFilter());
		assertNull(((ImageView) free.findViewById(R.id.imageView_baby1)).getDrawable().getColorFilter());
		assertNotNull(((ImageView) free.findViewById(R.id.imageView_baby2)).getDrawable().getColorFilter());
		assertEquals(R.drawable.lock, resOf(((ImageView) free.findViewById(R.id.imageView_perfect1)).getDrawable()));
		assertEquals(R.drawable.lock, resOf(((ImageView) free.findViewById(R.id.imageView_ultra1)).getDrawable()));
		free.findViewById(R.id.freeversion).performClick();
		assertEquals("market://details?id=com.example.petapp", shadowOf(free).getNextStartedActivity().getData().toString());

		// Version 2's egg is greyed until the Max pet is added; after that it shows without a
		// filter.
		assertNotNull(((ImageView) start(EvoTreeActivity.class, new Intent().putExtra("version", 2)).findViewById(R.id.imageView_egg)).getDrawable().getColorFilter());
		addPet(1, 0, "Max");
		assertNull(((ImageView) start(EvoTreeActivity.class, new Intent().putExtra("version", 2)).findViewById(R.id.imageView_egg)).getDrawable().getColorFilter());
	}

	@Test
	public void detailsShowEveryStatOfStoredPet() {
		int id = addHatchedPet(0, "Rex");
		PetViewActivity view = start(PetViewActivity.class, forWidget(PetViewActivity.class, id));
		// A fresh hatched pet shows 0/100 energy, 0/10 power, 0/12 evolution points and 0/0 wins.
		assertEquals("Rex\n[ Poyomon ]", text(view, R.id.textView_name));
		assertEquals("0  [ Baby I ]", text(view, R.id.textView_age));
		assertEquals("Normal", text(view, R.id.textView_status));
		assertEquals("Sad", text(view, R.id.textView_mood));
		assertEquals("[ 0/100 ]", text(view, R.id.textView_energy));
		assertEquals("[ 0/10 ]", text(view, R.id.textView_power));
		assertEquals("[ 0/12 ]", text(view, R.id.textView_evopt));
		assertEquals("[ 0/0 ]", text(view, R.id.textView_wins));
		assertEquals(4, view.animation.getNumberOfFrames());
		assertEquals(View.GONE, view.findViewById(R.id.textView_lockhint).getVisibility());

		view.findViewById(R.id.button_evolutiontree).performClick();
		assertEquals(1, shadowOf(view).getNextStartedActivity().getIntExtra("version", 0));
		view.findViewById(R.id.freeversion).performClick();
		assertEquals(app().getString(R.string.btn_rate), ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());

		Pet pet = app().getPet(id);
		// The next details screen reads the saved pet. At pet id 1300 the lock hint shows and the
		// evolution points line is hidden.
		pet.setPetId(1300);
		app().savePet(id);
		PetViewActivity child = start(PetViewActivity.class, forWidget(PetViewActivity.class, id));
		assertEquals(View.VISIBLE, child.findViewById(R.id.textView_lockhint).getVisibility());
		assertEquals(View.GONE, child.findViewById(R.id.textView_evopt).getVisibility());

		// Widget 99 has no pet, so the screen finishes at once with a "Fail to open" toast.
		PetViewActivity unknown = start(PetViewActivity.class, forWidget(PetViewActivity.class, 99));
		assertTrue(unknown.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Fail to open"));
	}

	@Test
	public void settingsOpenEachScreenAndReachTheApp() {
		SettingsActivity settings = start(SettingsActivity.class, new Intent());
		// Neither the test category nor its next-pet switch is on this screen.
		assertNull(settings.findPreference(app().getString(R.string.pref_category_key_test)));
		assertNull(settings.findPreference(app().getString(R.string.pref_key_next_pet)));
		int[] keys = { R.string.pref_key_about, R.string.pref_key_help, R.string.pref_key_how_to_start, R.string.pref_key_bt_battle, R.string.pref_key_show_debug_info };
		Class<?>[] screens = { AboutActivity.class, GuideActivity.class, HowToStartActivity.class, HowToBtBattleActivity.class, DebugActivity.class };
		for (int i = 0; i < keys.length; i++) {
			settings.onPreferenceTreeClick(settings.getPreferenceScreen(), settings.findPreference(app().getString(keys[i])));
			assertEquals(screens[i].getName(), nextStarted());
		}
		android.preference.Preference about = new android.preference.Preference(settings);
		// This key is equal in text to the real one but is another String object. Reaching About
		// here shows keys are compared with equals, not ==.
		about.setKey(new String(app().getString(R.string.pref_key_about))); // equal text, another String
		settings.onPreferenceTreeClick(settings.getPreferenceScreen(), about);
		assertEquals(AboutActivity.class.getName(), nextStarted());
		settings.onPreferenceTreeClick(settings.getPreferenceScreen(), settings.findPreference(app().getString(R.string.pref_key_buy)));
		assertEquals(app().getString(R.string.btn_pay_store), ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

		((CheckBoxPreference) settings.findPreference(app().getString(R.string.pref_key_button_haptic))).setChecked(false);
		assertFalse(PetWidgetApp.hapticEnabled);
		((CheckBoxPreference) settings.findPreference(app().getString(R.string.pref_key_button_haptic))).setChecked(true);
		assertTrue(PetWidgetApp.hapticEnabled);
	}

	@Test
	public void premiumStaysUnpaidUntilTestAllowsPurchase() {
		// The "permium" key exists before any purchase, yet isPremium is false.
		assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(app()).contains("permium"));
		assertFalse(PremiumUpgradeManager.getInstance().isPremium());
		int id = addHatchedPet(0, "Rex");
		PetViewActivity view = start(PetViewActivity.class, forWidget(PetViewActivity.class, id));
		view.findViewById(R.id.freeversion).performClick();
		// The neutral button opens the store page. The positive button asks to buy, but without
		// allowPurchase premium stays off.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertEquals("market://details?id=com.example.petapp", shadowOf(view).getNextStartedActivity().getData().toString());
		view.findViewById(R.id.freeversion).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(PremiumUpgradeManager.getInstance().isPremium());

		buyPremium(id);
		assertTrue(PremiumUpgradeManager.getInstance().isPremium());
		// Once premium, version 1's perfect stage shows p1500 and the ultra stage shows the
		// unknown image instead of the lock. Ads are gone, and settings no longer offer the buy
		// entry.
		EvoTreeActivity tree = start(EvoTreeActivity.class, new Intent().putExtra("version", 1));
		assertEquals(R.drawable.p1500, resOf(((ImageView) tree.findViewById(R.id.imageView_perfect1)).getDrawable()));
		assertEquals(R.drawable.unknown, resOf(((ImageView) tree.findViewById(R.id.imageView_ultra1)).getDrawable()));
		assertEquals(View.GONE, tree.findViewById(R.id.adView).getVisibility());
		SettingsActivity settings = start(SettingsActivity.class, new Intent());
		assertNull(settings.findPreference(app().getString(R.string.pref_key_buy)));

		// A pet at id 1400 with 0 evolution points, 20 battles and 10 wins is stored as 1501 after
		// dueCheck.
		Pet pet = app().getPet(id);
		pet.setPetId(1400);
		pet.setEvoPts(0);
		pet.setBattles(20);
		pet.setWins(10);
		dueCheck();
		assertEquals(1501, PetDatabaseHelper.getInstance(app()).getPetByWidgetId(id).getPetId());
	}

	@Test
	public void freeUsersGetAdRequestsAndDetailsInterstitial() {
		int id = addHatchedPet(0, "Rex");
		Activity[] screens = { start(PetsListActivity.class, new Intent()), start(VersionSelectActivity.class, new Intent()),
				start(EvoTreeActivity.class, new Intent()), start(HowToStartActivity.class, new Intent()),
				start(HowToBtBattleActivity.class, new Intent()) };
		// Each free screen has requested an ad and shows the ad view.
		for (Activity screen : screens) {
			assertNotNull(((AdView) screen.findViewById(R.id.adView)).getRequest());
			assertEquals(View.VISIBLE, screen.findViewById(R.id.adView).getVisibility());
		}
		ActivityController<PetViewActivity> details = Robolectric.buildActivity(PetViewActivity.class, forWidget(PetViewActivity.class, id)).setup();
		assertEquals(View.VISIBLE, details.get().findViewById(R.id.adView).getVisibility());
		details.pause();

		buyPremium(id);
		// Screens started after buying hide the ad view.
		assertEquals(View.GONE, start(PetsListActivity.class, new Intent()).findViewById(R.id.adView).getVisibility());
		assertEquals(View.GONE, start(PetViewActivity.class, forWidget(PetViewActivity.class, id)).findViewById(R.id.adView).getVisibility());
	}

	@Test
	public void debugGuidesAndAboutShowTheirText() {
		addHatchedPet(0, "Rex");
		addPet(1, 0, "Max");
		String debug = text(start(DebugActivity.class, new Intent()), R.id.textView_debug_info);
		// One line per pet, each with that pet's Name= entry.
		assertEquals(2, debug.split("\n").length);
		assertTrue(debug.contains("Name=Rex") && debug.contains("Name=Max"));

		assertEquals(app().getString(R.string.app_name) + "\nVersion 1.0", text(start(AboutActivity.class, new Intent()), R.id.textView_about));
		Class<?>[] pages = { GuideActivity.class, HowToStartActivity.class, HowToBtBattleActivity.class };
		int[] texts = { R.string.guide_text, R.string.how_to_start_text, R.string.bt_battle_text };
		for (int i = 0; i < pages.length; i++) {
			Activity page = start(pages[i].asSubclass(Activity.class), new Intent());
			// Each guide page must hold some TextView whose whole text equals the page's string,
			// wherever it sits in the window.
			assertTrue(containsText(page.getWindow().getDecorView(), app().getString(texts[i])));
		}
	}

	/**
	 * Walks the tree depth first. A TextView matches only on exact equality, and any other view or
	 * an empty group gives false.
	 */
	private static boolean containsText(View view, String text) {
		if (view instanceof TextView) return text.equals(((TextView) view).getText().toString());
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
				if (containsText(((android.view.ViewGroup) view).getChildAt(i), text)) return true;
		return false;
	}
}
