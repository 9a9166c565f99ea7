/*
 * Drives the pet widget the way the launcher and the system would: each test places or seeds a
 * widget through the AppDriver helpers, advances the app's loop with tick, and taps the widget's
 * buttons. It then checks three things: the stored pet, the scene type the widget's controller
 * reports, and the views the launcher holds for the widget. The private helpers read those views
 * back: a progress bar, a snapshot of the move-area bitmap, and the current scene. Tests that tap
 * buttons call rebuild between taps, which shows the launcher's views still carry the whole widget
 * after each push.
 */
package com.solvonex.widgets.digipet;

import static com.solvonex.widgets.digipet.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.monsterapp.game.R;
import com.solvonex.widgets.digipet.activity.PetViewActivity;
import com.solvonex.widgets.digipet.activity.PetsListActivity;
import com.solvonex.widgets.digipet.activity.SettingsActivity;
import com.solvonex.widgets.digipet.activity.WidgetsConfigActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The widget's jobs, run as the launcher and the system run them. */
@RunWith(RobolectricTestRunner.class)
public class WidgetJobsTest {

	@After
	public void tearDown() throws Exception {
		// resetStatics runs after every test because these tests change static state, such as
		// PetWidgetApp.updatePendingIntent and ScreenReceiver's screen flag. Without it, one
		// test's leftovers could reach the next, whatever order JUnit picks.
		resetStatics();
	}

	private static int progress(int widgetId, int barId) {
		// Reads the bar from the widget's displayed view tree, not from the Pet object, so it
		// shows only what the app has pushed so far.
		return ((ProgressBar) widgetView(widgetId).findViewById(barId)).getProgress();
	}

	private static Bitmap moveArea(int widgetId) {
		// The cast accepts a null drawable, so the method returns null when nothing has been drawn
		// into the move area yet.
		BitmapDrawable d = (BitmapDrawable) ((ImageView) widgetView(widgetId).findViewById(R.id.move_area)).getDrawable();
		// Copying snapshots the pixels, so a later sameAs comparison still holds if the next frame
		// reuses the same bitmap object.
		return d == null ? null : d.getBitmap().copy(Bitmap.Config.ARGB_8888, false);
	}

	/**
	 * Walks every pixel, column by column, and stops at the first exact ARGB match, so alpha must
	 * match as well; an empty bitmap gives false.
	 */
	private static boolean hasColor(Bitmap bitmap, int color) {
		for (int x = 0; x < bitmap.getWidth(); x++)
			for (int y = 0; y < bitmap.getHeight(); y++)
				if (bitmap.getPixel(x, y) == color) return true;
		return false;
	}

	private static int scene(int widgetId) {
		// Loads the controller if it is not loaded yet. The tests compare its scene type against
		// the bare numbers they expect.
		return app().getOrLoadController(widgetId).getSceneType();
	}

	/** The launcher rebuilds the widget from what the app pushed, as after a rotation: the name stays. */
	private static void rebuild(int widgetId) {
		// The shadow re-inflates the widget from the RemoteViews it holds. With
		// WidgetServiceShadow these are the last full views with every later partial update merged
		// in. If only the last partial views were held, the name set by the full update would be
		// missing here.
		shadowOf(AppWidgetManager.getInstance(app())).reconstructWidgetViewAsIfPhoneWasRotated(widgetId);
		// The name is fixed, so rebuild suits only widgets whose pet is named Rex, as in every
		// test that calls it.
		assertEquals("Rex", ((TextView) widgetView(widgetId).findViewById(R.id.pet_name)).getText().toString());
	}

	@Test
	public void wizardStoresEggAndPushesWidget() {
		int id = placeWidget();
		ActivityController<WidgetsConfigActivity> config = openConfig(id);
		// After this call the stored pet has pet id 4000 and background 1, and the widget shows
		// bg_1, so the 3 and the 1 decide both.
		runWizard(config.get(), 3, 1, "Rex");

		// A config activity must end with RESULT_OK for the launcher to keep the widget.
		assertEquals(Activity.RESULT_OK, shadowOf(config.get()).getResultCode());
		Pet pet = stored(id);
		assertEquals(4000, pet.getPetId());
		assertEquals(1, pet.getBgId());
		assertEquals("Rex", pet.getName());
		// These values are read from the widget's view, not from storage, so they show the wizard
		// also pushed a full update and did more than save the pet.
		assertEquals("Rex", ((TextView) widgetView(id).findViewById(R.id.pet_name)).getText().toString());
		assertEquals(R.drawable.bg_1, imageOf(widgetView(id), R.id.background_scene));
		assertEquals(R.drawable.mood_happy, imageOf(widgetView(id), R.id.imageViewWidget_mood));
		assertEquals(100, ((ProgressBar) widgetView(id).findViewById(R.id.progressBarWidget_energy)).getMax());
		assertEquals(R.drawable.btn_next, imageOf(widgetView(id), R.id.button_a));
		assertEquals(R.drawable.btn_details, imageOf(widgetView(id), R.id.button_d));
	}

	@Test
	public void wizardKeepsNameStepOnEmptyNameAndCancelsOnBack() {
		WidgetsConfigActivity config = openConfig(placeWidget()).get();
		// A name of two spaces counts as empty. The name step stays on screen, the activity keeps
		// running, and a toast asks for a name.
		runWizard(config, 0, 0, "  ");
		assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast());
		assertFalse(config.isFinishing());
		assertTrue(config.findViewById(R.id.editText_petName).isShown());

		// On a fresh wizard, the back button ends the config with RESULT_CANCELED.
		WidgetsConfigActivity other = openConfig(placeWidget()).get();
		other.findViewById(R.id.btn_back).performClick();
		assertTrue(other.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
	}

	@Test
	public void listButtonBindsStoredPetToNewWidget() {
		// Removing a hatched pet's widget leaves the pet stored as inactive, which gives the list
		// something to pick.
		int old = addHatchedPet(0, "Old");
		sendRemoved(old);
		int id = placeWidget();
		WidgetsConfigActivity config = openConfig(id).get();
		config.findViewById(R.id.btn_list).performClick();
		Intent pick = shadowOf(config).getNextStartedActivityForResult().intent;
		assertEquals("ACTION_PICK_INACTIVE", pick.getAction());

		// The list is built from the exact intent the config started, so it sees the same action
		// and extras.
		PetsListActivity list = Robolectric.buildActivity(PetsListActivity.class, pick).setup().get();
		shadowOf(list.getListView()).performItemClick(0);
		assertTrue(list.isFinishing());
		// Robolectric does not pass results between activities, so the list's result code and
		// intent are handed back to the config here.
		shadowOf(config).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		assertTrue(config.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
		Pet pet = stored(id);
		assertEquals("Old", pet.getName());
		// The picked pet is now bound to the new widget id and active again.
		assertTrue(pet.isActive());
	}

	@Test
	public void loopDrawsSceneAndOverlaysOnlyWhileVisible() {
		// Hour 12 keeps the night rules out, which apply at hour 23 in
		// tapWakesSleepingPetAfterFiveTaps.
		setHour(12);
		int id = addPet(0, 0, "Rex");
		// A pet from addPet starts in scene 0, and eight ticks later the loop has drawn a frame.
		// The very next tick must draw a different one.
		assertEquals(0, scene(id));
		tick(8);
		Bitmap first = moveArea(id);
		tick(1);
		assertFalse("the power-up animates", first.sameAs(moveArea(id)));

		// Changing the in-memory pet without saving is enough, because the next tick draws from
		// that object.
		app().getPet(id).setPoopCount(2);
		app().getPet(id).setStatus(1);
		tick(1);
		// Both exact opaque colors must appear somewhere in the move area after these two changes.
		assertTrue(hasColor(moveArea(id), 0xFF784614));
		assertTrue(hasColor(moveArea(id), 0xFF2A990F));

		Bitmap shown = moveArea(id);
		// With the keyguard locked, two more ticks leave the bitmap exactly as it was, so nothing
		// is drawn while the widget cannot be seen.
		shadowOf((KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
		tick(2);
		assertTrue(shown.sameAs(moveArea(id)));
	}

	@Test
	public void screenOffStopsLoopAndScreenOnRestartsWithFullRefresh() {
		// Screen off must stop the loop. ScreenReceiver records the screen as off and the pending
		// update intent is cleared.
		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		assertFalse(ScreenReceiver.isScreenOn());
		assertNull(PetWidgetApp.updatePendingIntent);

		// Cleared first, so the check below proves that screen-on sets the flag itself.
		app().needsFullRefresh = false;
		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		idle();
		assertTrue(app().needsFullRefresh);
		assertNotNull(PetWidgetApp.updatePendingIntent);
		// Screen-on starts the update service with ACTION_WIDGET_UPDATE and builds a new pending
		// intent.
		assertEquals("ACTION_WIDGET_UPDATE", shadowOf(app()).getNextStartedService().getAction());
	}

	@Test
	public void buttonsChangePetAndPlayTheirEffects() {
		setHour(12);
		// Eight ticks after seeding, this pet is stored with id 2100 and sits in scene 1.
		int id = addHatchedPet(1, "Rex");
		tick(8);
		assertEquals(2100, stored(id).getPetId());
		assertEquals(1, scene(id));

		click(id, R.id.button_b); // feed -> food page
		rebuild(id);
		assertEquals(R.drawable.btn_food_a, imageOf(widgetView(id), R.id.button_b));
		click(id, R.id.button_b); // food A
		rebuild(id);
		// Energy starts at 0. Food A raises it to 30, food B to 50 (+20), and food C to 60 (+10);
		// food C also counts once in getFeedC. The bar on the widget must match the stored value.
		assertEquals(30, stored(id).getEnergy());
		assertEquals(30, progress(id, R.id.progressBarWidget_energy));
		tick(1);
		// Food A plays scene 2 and food B plays scene 3. Ten ticks later the pet is back in scene
		// 1.
		assertEquals(2, scene(id));
		tick(10);
		assertEquals(1, scene(id));
		click(id, R.id.button_c); // food B
		rebuild(id);
		tick(1);
		assertEquals(3, scene(id));
		assertEquals(50, stored(id).getEnergy());
		tick(10);
		click(id, R.id.button_d); // food C
		rebuild(id);
		assertEquals(60, stored(id).getEnergy());
		assertEquals(1, stored(id).getFeedC());
		tick(10);

		click(id, R.id.button_a); // back -> page 1
		click(id, R.id.button_c); // battle page
		assertEquals(R.drawable.btn_train, imageOf(widgetView(id), R.id.button_b));
		click(id, R.id.button_b); // train
		rebuild(id);
		// Training raises power from 0 to 1 and leaves energy at 60.
		assertEquals(1, stored(id).getPower());
		assertEquals(1, progress(id, R.id.progressBarWidget_power));
		assertEquals(60, progress(id, R.id.progressBarWidget_energy));
		tick(1);
		// Scene 8 is still playing until the next thirty ticks have passed.
		assertEquals(8, scene(id));
		tick(30);
		assertEquals(1, scene(id));

		click(id, R.id.button_a); // back
		click(id, R.id.button_a); // page 2
		assertEquals(R.drawable.btn_clean, imageOf(widgetView(id), R.id.button_b));
		// The poop count is set in memory only, yet the clean button writes 0 to storage.
		app().getPet(id).setPoopCount(3);
		click(id, R.id.button_b); // clean
		assertEquals(0, stored(id).getPoopCount());
		tick(1);
		assertEquals(12, scene(id));
		tick(10);
		click(id, R.id.button_c); // lamp off
		tick(1);
		rebuild(id);
		assertFalse(stored(id).isLampOn());
		// With the lamp off, the widget shows the night background even at hour 12.
		assertEquals(R.drawable.bg_0_night, imageOf(widgetView(id), R.id.background_scene));
		// Heal takes status 2 back to 0 and plays scene 13.
		app().getPet(id).setStatus(2);
		click(id, R.id.button_d); // heal
		assertEquals(0, stored(id).getStatus());
		tick(1);
		assertEquals(13, scene(id));

		Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
		// The shadow keeps the length of the last vibration, so this checks that the button taps
		// buzzed for 20 ms.
		assertEquals(20L, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	@Config(qualifiers = "xxxhdpi")
	public void trainingPlaysToTheEndOnDenseScreen() {
		setHour(12);
		int id = addHatchedPet(1, "Rex");
		tick(8);
		click(id, R.id.button_c); // battle page
		click(id, R.id.button_b); // train
		tick(1);
		assertEquals(8, scene(id));
		tick(30);
		assertEquals(1, scene(id));
	}

	@Test
	public void buttonsOpenScreensAndEggWaitsToHatch() {
		int id = addPet(0, 0, "Egg");
		tick(8);
		// Button d on the first page starts the details screen from the application context.
		click(id, R.id.button_d);
		assertEquals(PetViewActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		click(id, R.id.button_b); // feed page
		// A pet that has not hatched cannot eat. Food A only shows a toast, and energy stays 0.
		click(id, R.id.button_b); // food A
		assertEquals(app().getString(R.string.toast_wait_to_hatch), ShadowToast.getTextOfLatestToast());
		assertEquals(0, stored(id).getEnergy());
		click(id, R.id.button_a); // back
		click(id, R.id.button_a); // page 2
		click(id, R.id.button_a); // page 3
		click(id, R.id.button_c); // settings
		assertEquals(SettingsActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tapWakesSleepingPetAfterFiveTaps() {
		// At hour 23, turning the lamp off puts the pet into scene 6.
		setHour(23);
		int id = addHatchedPet(0, "Rex");
		tick(8);
		click(id, R.id.button_a); // page 2
		click(id, R.id.button_c); // lamp off at night: sleep
		tick(1);
		assertEquals(6, scene(id));
		// Five taps on the move area, each followed by a tick, wake the pet. One more tick later
		// it is back in scene 1.
		for (int i = 0; i < 5; i++) {
			click(id, R.id.move_area);
			tick(1);
		}
		tick(1);
		assertEquals(1, scene(id));
	}

	@Test
	public void testSwitchesCyclePetEvolveAndAddBattles() {
		setHour(12);
		int id = addHatchedPet(2, "Rex");
		tick(8);
		// commit writes the three switches at once, so the very next click already sees them.
		PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putBoolean(app().getString(R.string.pref_key_next_pet), true)
				.putBoolean(app().getString(R.string.pref_key_evolution_btn), true)
				.putBoolean(app().getString(R.string.pref_key_add_battle), true).commit();
		click(id, R.id.button_b); // food page
		click(id, R.id.button_d); // food C: evolution points to 0
		assertEquals(0, stored(id).getEvoPts());
		click(id, R.id.button_c); // food B: next pet of the family table
		assertEquals(3100, stored(id).getPetId());
		click(id, R.id.button_a); // back
		click(id, R.id.button_c); // battle page
		click(id, R.id.button_c); // local: +1 battle
		click(id, R.id.button_d); // foreign: +1 win
		assertEquals(1, stored(id).getBattles());
		assertEquals(1, stored(id).getWins());
	}

	@Test
	public void removedWidgetStoresHatchedPetAndDeletesEgg() {
		int hatched = addHatchedPet(0, "Rex");
		int egg = addPet(1, 0, "Egg");
		// Removing a hatched pet's widget keeps the pet in storage as inactive, shows a toast, and
		// drops it from the app's in-memory pets. Removing an egg's widget deletes its row
		// altogether.
		sendRemoved(hatched);
		assertEquals(app().getString(R.string.toast_store), ShadowToast.getTextOfLatestToast());
		assertFalse(stored(hatched).isActive());
		assertNull(app().getPet(hatched));
		sendRemoved(egg);
		assertNull(stored(egg));
	}
}
