/*
 * Plays battles end to end. A hatched pet's widget opens the battle page, and the picker is
 * started from the intent the app launched. A row tap and the confirmation dialog's positive
 * button set PetsListActivity.battleConfirmed. The next tick plays the battle and clears the flag.
 * The tests then read battles, wins and mood from the stored pet and the scene from the
 * controller. The battle tests set noon and mood 3 first, and tearDown resets every static, the
 * battle state included.
 */
package com.solvonex.widgets.digipet;

import static com.solvonex.widgets.digipet.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.monsterapp.game.R;
import com.solvonex.widgets.digipet.activity.PetsListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Local and foreign battles, picked from the widget's battle page. */
@RunWith(RobolectricTestRunner.class)
public class BattleTest {

	@After
	public void tearDown() throws Exception {
		resetStatics();
	}

	/** Opens the battle page and clicks Local (button c) or Foreign (button d): returns the picker. */
	private static PetsListActivity openPicker(int widgetId, int button) {
		// button_c is clicked on the widget first, which brings up the battle page, and the second
		// click picks the battle kind there.
		click(widgetId, R.id.button_c);
		click(widgetId, button);
		// The app launches the picker with startActivity, so its intent is taken from the shadow
		// application and built into a running activity.
		Intent pick = shadowOf(app()).getNextStartedActivity();
		return Robolectric.buildActivity(PetsListActivity.class, pick).setup().get();
	}

	private static int rowOf(PetsListActivity list, int widgetId) {
		// Rows are found by widget id rather than by assumed positions.
		for (int i = 0; i < list.getListAdapter().getCount(); i++)
			if (((Pet) list.getListAdapter().getItem(i)).getWidgetId() == widgetId) return i;
		throw new AssertionError("no row for widget " + widgetId);
	}

	@Test
	public void localBattleIsPlayedOnNextTickAndRecorded() throws Exception {
		setHour(12);
		int id = addHatchedPet(0, "Rex");
		tick(8);
		app().getPet(id).setMood(3);
		PetsListActivity list = openPicker(id, R.id.button_c);
		// A local battle opens the random picker with ten opponents, each of species type 1 or 2.
		assertEquals("ACTION_PICK_BATTLE_RANDOM", list.getIntent().getAction());
		assertEquals(10, list.getListAdapter().getCount());
		Pet enemy = (Pet) list.getListAdapter().getItem(0);
		assertTrue(enemy.getSpeciesType() >= 1 && enemy.getSpeciesType() <= 2);

		// The tap on row 0 picks the first generated opponent.
		shadowOf(list.getListView()).performItemClick(0);
		AlertDialog dialog = showDialog(list, R.id.dialog_pick_pet_battle_confirmation);
		assertEquals("Rex VS " + enemy.getName(), ((TextView) shadowOf(dialog).getView()).getText().toString());
		// The positive button finishes the picker and sets the static flag that the next tick
		// consumes.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(list.isFinishing());
		assertTrue(PetsListActivity.battleConfirmed);

		// One tick plays the battle: one battle is recorded, mood becomes 0 after a win or 2 after
		// a loss, and the controller shows scene 9.
		tick(1);
		assertFalse(PetsListActivity.battleConfirmed);
		Pet pet = stored(id);
		assertEquals(1, pet.getBattles());
		assertEquals(pet.getWins() == 1 ? 0 : 2, pet.getMood());
		assertEquals(9, app().getOrLoadController(id).getSceneType());
		// Scene 9 lasts for several ticks, and up to 60 are allowed before the result scene
		// appears: 10 after a win, 11 after a loss.
		for (int i = 0; i < 60 && app().getOrLoadController(id).getSceneType() == 9; i++) tick(1);
		assertEquals(pet.getWins() == 1 ? 10 : 11, app().getOrLoadController(id).getSceneType());
		tick(1); // the result scene is drawn on the widget
		assertNotNull(((ImageView) widgetView(id).findViewById(R.id.move_area)).getDrawable());
	}

	@Test
	public void foreignBattleIsMirroredOnBothWidgets() throws Exception {
		setHour(12);
		int a = addHatchedPet(0, "Rex");
		int b = addHatchedPet(1, "Max");
		tick(8);
		app().getPet(a).setMood(3);
		app().getPet(b).setMood(3);
		PetsListActivity list = openPicker(a, R.id.button_d);
		// The foreign picker lists exactly the two widgets placed in this test.
		assertEquals(2, list.getListAdapter().getCount());
		shadowOf(list.getListView()).performItemClick(rowOf(list, b));
		showDialog(list, R.id.dialog_pick_pet_battle_confirmation).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		tick(1);
		assertEquals(1, stored(a).getBattles());
		assertEquals(1, stored(b).getBattles());
		// Exactly one of the two pets wins, and each pet's mood follows its own result.
		assertEquals(1, stored(a).getWins() + stored(b).getWins());
		assertEquals(9, app().getOrLoadController(a).getSceneType());
		assertEquals(9, app().getOrLoadController(b).getSceneType());
		assertEquals(stored(a).getWins() == 1 ? 0 : 2, stored(a).getMood());
		assertEquals(stored(b).getWins() == 1 ? 0 : 2, stored(b).getMood());
	}

	@Test
	public void sameWidgetAndEggsAreRefused() throws Exception {
		setHour(12);
		int a = addHatchedPet(0, "Rex");
		int egg = addPet(1, 0, "Egg");
		tick(8);
		PetsListActivity list = openPicker(a, R.id.button_d);
		// Tapping the picker's own pet gives no dialog and the err_battle_fail toast. Tapping an
		// unhatched egg gives the err_battle_egg_fail toast.
		shadowOf(list.getListView()).performItemClick(rowOf(list, a));
		assertNull(showDialog(list, R.id.dialog_pick_pet_battle_confirmation));
		assertEquals(app().getString(R.string.err_battle_fail), ShadowToast.getTextOfLatestToast());
		shadowOf(list.getListView()).performItemClick(rowOf(list, egg));
		assertEquals(app().getString(R.string.err_battle_egg_fail), ShadowToast.getTextOfLatestToast());
		// Neither refusal sets the battle flag.
		assertFalse(PetsListActivity.battleConfirmed);

		sendRemoved(a); // the picker's own pet is stored away before the tap
		shadowOf(list.getListView()).performItemClick(rowOf(list, a));
		assertEquals(app().getString(R.string.err_pet_data_lose), ShadowToast.getTextOfLatestToast());
		// With the picker's own pet gone, the tap shows err_pet_data_lose and the picker finishes.
		assertTrue(list.isFinishing());
	}
}
