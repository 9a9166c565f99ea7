/*
 * Drives the app under Robolectric through the platform's own entry points. Shadow
 * AppWidgetManager calls place widgets and read their views. Activity and service controllers
 * start the configuration screen and PetService. Explicit broadcasts and view clicks play the
 * launcher. Tests chain the helpers: addHatchedPet runs placeWidget, openConfig, runWizard and
 * dueCheck in turn. Most steps end with idle(), so posted work on the main looper has run before a
 * test asserts. State kept in statics survives between tests, so resetStatics must run after each
 * one.
 */
package com.solvonex.widgets.digipet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;

import com.monsterapp.game.R;
import com.solvonex.widgets.digipet.activity.WidgetsConfigActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Plays the launcher and the system for the app: places widgets, runs the configuration wizard
 * as a user would, and delivers the intents that the app's own PendingIntents and alarms send.
 */
public class AppDriver {
	/**
	 * Captured when the class loads, before any setHour call, so resetStatics can restore the real
	 * zone.
	 */
	private static final TimeZone ORIGINAL_ZONE = TimeZone.getDefault();

	/** Robolectric keeps the app's static fields between tests: called after each, so the next starts from scratch. */
	public static void resetStatics() throws Exception {
		// Each pair names a class and a static field that is set back to null. getDeclaredField
		// throws when a name no longer matches, so a renamed field fails the teardown instead of
		// quietly leaking state.
		String[][] fields = {
				{ "com.solvonex.widgets.digipet.database.PetDatabaseHelper", "instance" },
				{ "com.solvonex.widgets.digipet.MediaAssets", "instance" },
				{ "com.market.billing.PremiumUpgradeManager", "instance" },
				{ "com.solvonex.widgets.digipet.database.ToastHelper", "toast" },
				{ "com.solvonex.widgets.digipet.effects.WidgetRenderer", "sharedBitmap" },
				{ "com.solvonex.widgets.digipet.PetWidgetApp", "updatePendingIntent" },
				{ "com.solvonex.widgets.digipet.PetWidgetApp", "checkPendingIntent" },
				{ "com.solvonex.widgets.digipet.PetWidgetApp", "handler" } };
		for (String[] f : fields) {
			Field field = Class.forName(f[0]).getDeclaredField(f[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
		// These two static sets are emptied in place rather than nulled, so they must already
		// exist when the teardown runs.
		for (String set : new String[] { "payable", "owned" }) {
			Field field = Class.forName("com.market.billing.IabHelper").getDeclaredField(set);
			field.setAccessible(true);
			((java.util.Set<?>) field.get(null)).clear();
		}
		// Premium is locked again and the screen counts as on, so each test starts as a free user
		// with the screen awake.
		Field premium = Class.forName("com.market.billing.PremiumUpgradeManager").getDeclaredField("premiumUnlocked");
		premium.setAccessible(true);
		premium.set(null, false);
		Field screenOn = ScreenReceiver.class.getDeclaredField("screenOn");
		screenOn.setAccessible(true);
		screenOn.set(null, true);
		PetWidgetApp.pendingSkips = 0;
		TimeZone.setDefault(ORIGINAL_ZONE);
		// The picker's pending state and the battle state are cleared through their own reset
		// methods.
		com.solvonex.widgets.digipet.activity.PetsListActivity.clearPendingState();
		com.solvonex.widgets.digipet.bluetooth.BluetoothBattle.resetBattleState();
	}

	/** Sets the default time zone so that the local time now is about hour:30. */
	public static void setHour(int hour) {
		long day = 24 * 3600000L;
		// The offset is the time from now to hour:30, folded into the range 0 to one day. The
		// inner % is negative whenever the current time exceeds the target, and adding a day
		// before the second % corrects that. Example: at UTC 10:00 with hour 12, the target 12:30
		// is 2.5 hours ahead, so the offset is +2:30.
		long offset = ((hour * 3600000L + 1800000L - System.currentTimeMillis()) % day + day) % day;
		// Offsets over half a day become negative, so the zone stays within twelve hours of UTC.
		// Example: at UTC 01:00 with hour 23, 22.5 hours becomes -1.5 hours, giving 23:30 local on
		// the previous day. Aiming at the half hour leaves thirty minutes either way before the
		// local hour changes.
		TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "Test"));
	}

	public static PetWidgetApp app() {
		return (PetWidgetApp) RuntimeEnvironment.getApplication();
	}

	public static void idle() {
		// Runs every message and runnable queued on the main looper, including posted broadcasts
		// and selection callbacks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The pet row the app stored for the widget. */
	public static Pet stored(int widgetId) {
		// Reads the row back through the database helper, unlike app().getPet, which the tests use
		// to change the pet the app holds in memory.
		return com.solvonex.widgets.digipet.database.PetDatabaseHelper.getInstance(app()).getPetByWidgetId(widgetId);
	}

	/** Places one widget on the home screen, as the launcher does before it opens the wizard. */
	public static int placeWidget() {
		// The shadow manager allocates a new widget id bound to PetWidgetProvider and inflates the
		// widget layout for it.
		return shadowOf(AppWidgetManager.getInstance(app())).createWidget(PetWidgetProvider.class, R.layout.digipet_widget);
	}

	/** The view the launcher shows for the widget, with every update pushed so far applied. */
	public static View widgetView(int widgetId) {
		return shadowOf(AppWidgetManager.getInstance(app())).getViewFor(widgetId);
	}

	/** Opens the widget's configuration screen as the launcher does. */
	public static ActivityController<WidgetsConfigActivity> openConfig(int widgetId) {
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		// setup() creates, starts, resumes and shows the activity, so the wizard's first page is
		// ready for select.
		return Robolectric.buildActivity(WidgetsConfigActivity.class, intent).setup();
	}

	/** Picks the gallery item at position, as a user's swipe does. */
	public static void select(Activity activity, int position) {
		Gallery gallery = (Gallery) activity.findViewById(R.id.gallery);
		gallery.setSelection(position);
		// A Gallery applies a new selection when it lays out and reports it to its listener
		// through a posted message. The measure, the layout and the idle() are all needed before
		// the activity sees the pick.
		gallery.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(130, View.MeasureSpec.EXACTLY));
		gallery.layout(0, 0, 480, 130);
		idle();
	}

	/** Steps through egg, background and name, then saves. */
	public static void runWizard(Activity activity, int egg, int background, String name) {
		select(activity, egg);
		// Each btn_next click moves the wizard on one page. The third click saves with the typed
		// name, and idle() lets the save's posted work finish.
		activity.findViewById(R.id.btn_next).performClick();
		select(activity, background);
		activity.findViewById(R.id.btn_next).performClick();
		((EditText) activity.findViewById(R.id.editText_petName)).setText(name);
		activity.findViewById(R.id.btn_next).performClick();
		idle();
	}

	/** Places a widget and configures its egg: returns the widget id. */
	public static int addPet(int egg, int background, String name) {
		int widgetId = placeWidget();
		runWizard(openConfig(widgetId).get(), egg, background, name);
		return widgetId;
	}

	/** Delivers intents to PetService as the app's update handler and check alarm send them. */
	public static void sendToService(String action, int times) {
		for (int i = 0; i < times; i++) {
			// Each delivery builds and creates a fresh PetService and passes the loop index as the
			// start id, so no service instance carries over between calls.
			Robolectric.buildService(PetService.class, new Intent(action)).create().startCommand(0, i);
		}
	}

	public static void tick(int times) {
		// tick(n) delivers n update intents back to back.
		sendToService("ACTION_WIDGET_UPDATE", times);
	}

	public static void check() {
		// A single check that leaves the stored checking time as it is. Right after setup the
		// tests find such a check leaves energy unchanged, so dueCheck is used when the timed work
		// must run.
		sendToService("ACTION_PET_CHECKING", 1);
	}

	/** Makes the next pet check due, as five minutes after the last one. */
	public static void dueCheck() {
		// The checking-time preference is backdated by 300000 ms, five minutes. commit() writes it
		// synchronously, so the check that follows reads the backdated time.
		android.preference.PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putLong(app().getString(R.string.pref_key_checking_time), System.currentTimeMillis() - 300000L).commit();
		check();
	}

	/** Places a widget with an egg and hatches it by the first due check: returns the widget id. */
	public static int addHatchedPet(int egg, String name) {
		// Background 0 is used, and the due check that follows turns the egg into a hatched pet.
		int widgetId = addPet(egg, 0, name);
		dueCheck();
		return widgetId;
	}

	/** The drawable resource an image view of the widget or a screen shows. */
	public static int imageOf(View view, int viewId) {
		android.graphics.drawable.Drawable d = ((android.widget.ImageView) view.findViewById(viewId)).getDrawable();
		// 0 means the image view has no drawable; otherwise the shadow reports the resource the
		// drawable was loaded from.
		return d == null ? 0 : shadowOf(d).getCreatedFromResId();
	}

	/**
	 * Robolectric's showDialog calls only onCreateDialog(int), where Android calls
	 * onCreateDialog(int, Bundle): this does Android's part for a dialog the activity asked for.
	 */
	public static android.app.AlertDialog showDialog(Activity activity, int id) throws Exception {
		// Activity declares onCreateDialog(int, Bundle) as protected, so it is reached by
		// reflection, and the activity's override runs with a null bundle.
		java.lang.reflect.Method create = Activity.class.getDeclaredMethod("onCreateDialog", int.class, android.os.Bundle.class);
		create.setAccessible(true);
		android.app.Dialog dialog = (android.app.Dialog) create.invoke(activity, id, null);
		// A null dialog comes back unshown, which is how a test sees that the activity built none.
		// A non-null dialog must be an AlertDialog, or the cast throws.
		if (dialog != null) dialog.show();
		return (android.app.AlertDialog) dialog;
	}

	/** Removes the widget from the home screen, as the launcher does. */
	public static void sendRemoved(int widgetId) {
		Intent removed = new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED);
		// The intent is made explicit for PetWidgetProvider so the broadcast reaches the provider
		// directly, and idle() delivers it before the call returns.
		removed.setClass(app(), PetWidgetProvider.class);
		removed.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		app().sendBroadcast(removed);
		idle();
	}

	/** Clicks a widget view, which sends the broadcast of its PendingIntent. */
	public static void click(int widgetId, int viewId) {
		// The view comes from widgetView, so the click fires whatever PendingIntent the app's last
		// update set on it, and idle() then delivers the resulting broadcast.
		widgetView(widgetId).findViewById(viewId).performClick();
		idle();
	}
}
