/*
 * Drives PetService's pet check with check() when it is not due and dueCheck() when it is. Results
 * are read from the stored pets and the shadow notification manager. hatched() prepares a pet at
 * noon with notifications cleared and the last action sixteen minutes back, so the first check in
 * a test may notify at once. Notification text, icon, sound and target are compared with app
 * resources.
 */
package com.solvonex.widgets.digipet;

import static com.solvonex.widgets.digipet.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.monsterapp.game.R;
import com.solvonex.widgets.digipet.activity.PetViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;

/** The five-minute pet check and the notifications it sends. */
@RunWith(RobolectricTestRunner.class)
public class PetCheckTest {

	@After
	public void tearDown() throws Exception {
		resetStatics();
	}

	private static List<Notification> notifications() {
		// All notifications the shadow manager holds at the moment of the call.
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static String text(Notification n) {
		return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	/** A hatched pet at noon, last notified long ago, with the given energy. */
	private static int hatched(int energy) {
		setHour(12);
		int id = addHatchedPet(0, "Rex");
		tick(8);
		((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		Pet pet = app().getPet(id);
		pet.setEnergy(energy);
		// Sixteen minutes back puts the last action outside the fifteen-minute window named in the
		// sick test's message.
		pet.setLastActionTime(new Date(System.currentTimeMillis() - 16 * 60000L));
		return id;
	}

	@Test
	public void firstDueCheckHatchesEggWithNotification() {
		int id = addPet(0, 0, "Rex");
		// A check that is not due leaves the egg at 1000; only the due check moves it to 1100 and
		// notifies.
		check();
		assertEquals(1000, stored(id).getPetId());
		dueCheck();
		assertEquals(1100, stored(id).getPetId());

		Notification n = notifications().get(0);
		assertEquals("Rex", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(app().getString(R.string.noti_hatch), text(n));
		assertEquals(R.drawable.p1100, n.getSmallIcon().getResId());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(PetViewActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(id, open.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		// Without the sound preference set, the notification has no sound.
		assertNull(n.sound);
	}

	@Test
	public void energyAndEvolutionPointsFallOnlyWhenDue() {
		int id = hatched(50);
		// When not due, energy 50 and evolution points 12 stay. When due, energy drops by 2 to 48,
		// points drop by 1 to 11, and mood reads 3.
		check();
		assertEquals(50, stored(id).getEnergy());
		assertEquals(12, stored(id).getEvoPts());
		dueCheck();
		assertEquals(48, stored(id).getEnergy());
		assertEquals(11, stored(id).getEvoPts());
		assertEquals(3, stored(id).getMood());
		app().getPet(id).setEnergy(80);
		// Mood changes even on a check that is not due: with energy 80 it becomes 0.
		check();
		assertEquals(0, stored(id).getMood());
	}

	@Test
	public void fourPoopsMakeSickThenRepeatIsThrottled() {
		int id = hatched(50);
		app().getPet(id).setPoopCount(4);
		// Four poops give status 1 and a sick notification.
		check();
		assertEquals(1, stored(id).getStatus());
		assertEquals(1, notifications().size());
		assertEquals(app().getString(R.string.noti_sick), text(notifications().get(0)));

		app().getPet(id).setEnergy(10);
		// Energy 10 brings no second notification inside the window. The status stays sick while
		// the poops remain, and mood becomes 1.
		check();
		assertEquals("hungry is not sent within 15 minutes", 1, notifications().size());
		assertEquals("still sick while the poops stay", 1, stored(id).getStatus());
		assertEquals(1, stored(id).getMood());
		app().getPet(id).setEvoPts(0);
		// With evolution points at 0, the due check evolves 1100 into 1200 and posts the evolve
		// notification as the second one.
		dueCheck();
		assertEquals(1200, stored(id).getPetId());
		assertEquals(app().getString(R.string.noti_evolve), text(notifications().get(1)));
	}

	@Test
	public void lowEnergyNotifiesWithSoundWhenSet() {
		PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putBoolean(app().getString(R.string.pref_key_enable_notification_sound), true).commit();
		int id = hatched(10);
		check();
		Notification n = notifications().get(0);
		assertEquals(app().getString(R.string.noti_food), text(n));
		// With the sound preference on, the sound is the app's raw notice resource as an
		// android.resource URI.
		assertEquals("android.resource://com.monsterapp.game/" + R.raw.notice, n.sound.toString());
	}

	@Test
	public void awakePetSleepsAtNightWithLampNotification() {
		int id = hatched(50);
		// Moving the clock to about 23:30 after setup makes the awake pet sleep at the next check,
		// with scene 5 and the light notification.
		setHour(23);
		check();
		assertTrue(app().getPet(id).isSleeping());
		assertEquals(5, app().getOrLoadController(id).getSceneType());
		assertEquals(app().getString(R.string.noti_light), text(notifications().get(0)));
	}

	@Test
	public void notificationsCanBeSwitchedOff() {
		PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putBoolean(app().getString(R.string.pref_key_show_notification), false).commit();
		hatched(10);
		check();
		// With the show-notification preference off, a check that would send a food notice posts
		// nothing.
		assertTrue(notifications().isEmpty());
	}
}
