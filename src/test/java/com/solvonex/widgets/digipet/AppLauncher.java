/*
 * Runs the app once as a JUnit test and reports what it shows. Each screen's visible text and
 * progress bars are printed, then the screen is saved as a PNG. start fixes the order: the current
 * tab's intent is read before the wizard, but its screen is built after it, so a pet hatched in
 * between is already stored when the list is shown. print walks the view tree, and save needs a
 * view that has been laid out.
 */
package com.solvonex.widgets.digipet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.solvonex.widgets.digipet.activity.DigipetActivity;
import com.solvonex.widgets.digipet.activity.PetsListActivity;
import com.solvonex.widgets.digipet.activity.WidgetsConfigActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTabHost;

import java.io.FileOutputStream;

/**
 * Starts the app with Robolectric as its Android host: the launcher opens the main screen, places
 * one widget and opens its configuration; given -Dpet=NAME it hatches that pet through the wizard.
 * It then delivers the update and check intents to PetService, prints what the screens and the
 * widget show and writes screenshots under target/. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		// A launcher intent, as the home screen sends it, opens the main screen with its tab host
		// set up.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		DigipetActivity main = Robolectric.buildActivity(DigipetActivity.class, launch).setup().get();
		TabHost tabHost = main.getTabHost();
		System.out.println("== Main screen, current tab " + tabHost.getCurrentTabTag());
		for (String tag : new String[] { "petslistt", "evotree", "settings" }) {
			ShadowTabHost.ShadowTabSpec spec = shadowOf(shadowOf(tabHost).getSpecByTag(tag));
			// Each tab's label and the short class name of the activity its intent starts are
			// printed.
			System.out.println("  tab " + tag + ": " + spec.getIndicatorLabel() + " -> " + spec.getContentAsIntent().getComponent().getShortClassName());
		}
		// Taken now, before the wizard runs, and used at the end to build that tab's screen.
		Intent currentTab = shadowOf(shadowOf(tabHost).getSpecByTag(tabHost.getCurrentTabTag())).getContentAsIntent();

		int widgetId = AppDriver.placeWidget();
		WidgetsConfigActivity config = AppDriver.openConfig(widgetId).get();
		System.out.println("== Configuration screen of widget " + widgetId);
		print(config.getWindow().getDecorView(), "  ");
		screenshot(config, "config");

		String name = System.getProperty("pet", "");
		// With no pet property, or an empty one, the run skips the hatch and the widget stays
		// unconfigured.
		if (name.isEmpty()) {
			System.out.println("No -Dpet=NAME given: the wizard stays open.");
		} else {
			hatch(config, widgetId, name);
		}

		// Robolectric's TabHost records the tabs without showing them: the current tab's screen is
		// started from its intent, as the tab would start it.
		PetsListActivity list = Robolectric.buildActivity(PetsListActivity.class, currentTab).setup().get();
		System.out.println("== Main screen, tab My pets");
		print(list.getWindow().getDecorView(), "  ");
		screenshot(list, "main");
	}

	private static void hatch(WidgetsConfigActivity config, int widgetId, String name) throws Exception {
		// Egg 0 and background 0 are the first gallery items, and isFinishing shows whether the
		// wizard closed with a result.
		AppDriver.runWizard(config, 0, 0, name);
		System.out.println("Wizard finished: " + (config.isFinishing() ? "result OK" : "still open"));

		// Eight updates, one check, then eight more updates; after that the widget view holds
		// every update pushed so far.
		AppDriver.tick(8);
		AppDriver.check();
		AppDriver.tick(8);
		View widget = AppDriver.widgetView(widgetId);
		System.out.println("== Widget " + widgetId);
		print(widget, "  ");
		// A widget view from the shadow manager has no size yet, so it is laid out at 250 by 110
		// before save.
		widget.measure(View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(110, View.MeasureSpec.EXACTLY));
		widget.layout(0, 0, 250, 110);
		save(widget, "widget");
	}

	private static void print(View view, String indent) {
		// Only visible TextViews with text are printed. A TextView is not a ViewGroup, so this
		// branch never recurses.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		} else if (view instanceof ProgressBar && view.getVisibility() == View.VISIBLE) {
			ProgressBar bar = (ProgressBar) view;
			// The bar is named by its resource entry name, so it needs an id from resources;
			// getResourceEntryName throws for a view without one.
			System.out.println(indent + view.getResources().getResourceEntryName(view.getId()) + " " + bar.getProgress() + "/" + bar.getMax());
		} else if (view instanceof ViewGroup) {
			// Children are printed in order with the same indent, so the output is flat.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}

	private static void screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Every screen is laid out at 480 by 800, so screenshots of different screens match in
		// size.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		save(root, name);
	}

	private static void save(View view, String name) throws Exception {
		// Bitmap.createBitmap throws for a zero width or height, so the view must have been laid
		// out first.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// FileOutputStream does not create the target directory, so it must already exist.
		// try-with-resources closes the file even if compress fails.
		try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/" + name + ".png");
	}
}
