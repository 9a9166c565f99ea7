/*
 * Keeps, for each widget id, the RemoteViews of its last full update. Each partial update is
 * merged into that object, and the merged views go to Robolectric's own updateAppWidget as if they
 * were full.
 */
package com.solvonex.widgets.digipet;

import android.appwidget.AppWidgetManager;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays Android's widget service in partial updates, which Robolectric drops: the partial views
 * are merged into the widget's last full views, and the launcher's view shows the merged set.
 * Registered for every test in robolectric.properties.
 */
@Implements(AppWidgetManager.class)
public class WidgetServiceShadow extends ShadowAppWidgetManager {
	private final Map<Integer, RemoteViews> fullViews = new HashMap<Integer, RemoteViews>();

	@Override
	@Implementation
	protected void updateAppWidget(int appWidgetId, RemoteViews views) {
		fullViews.put(appWidgetId, views);
		super.updateAppWidget(appWidgetId, views);
	}

	/** As on Android, a partial update before the first full one is ignored. */
	@Implementation
	protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
		RemoteViews merged = fullViews.get(appWidgetId);
		if (merged != null) {
			// mergeRemoteViews changes the stored object in place, so it keeps growing with each
			// partial update until the next full update replaces it.
			merged.mergeRemoteViews(views);
			super.updateAppWidget(appWidgetId, merged);
		}
	}
}
