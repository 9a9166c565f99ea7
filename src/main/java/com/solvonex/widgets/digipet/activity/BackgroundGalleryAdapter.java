/*
 * Reuses the egg gallery's display with its own image list, built once in the constructor by
 * looking up each scene drawable by name.
 */
package com.solvonex.widgets.digipet.activity;

import android.content.Context;

import com.monsterapp.game.R;

/**
 * Gallery of the background scenes, one per names_scene entry, shown as the egg gallery shows
 * its eggs. Position n shows bg_n, and getItem returns that drawable id.
 */
public class BackgroundGalleryAdapter extends EggGalleryAdapter {
	public BackgroundGalleryAdapter(WidgetsConfigActivity activity,Context context) {
		super(activity, context);
		// The count comes from the names array, so every names_scene entry needs a matching bg_n
		// drawable.
		int count = context.getResources().getStringArray(R.array.names_scene).length;
		imageResIds = new int[count];
		for (int n = 0; n < count; n++) {
			// getIdentifier returns 0 when no bg_n drawable exists, which leaves a 0 id at that
			// position.
			imageResIds[n] = context.getResources().getIdentifier("bg_" + n, "drawable", context.getPackageName());
		}
	}

}
