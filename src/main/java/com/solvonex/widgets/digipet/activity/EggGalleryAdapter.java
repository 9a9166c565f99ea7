/*
 * Supplies the five egg images to a Gallery, one ImageView per position, sized by the owning
 * WidgetsConfigActivity's galleryItemWidth and galleryItemHeight.
 */
package com.solvonex.widgets.digipet.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.monsterapp.game.R;

public class EggGalleryAdapter extends BaseAdapter {
	final WidgetsConfigActivity activity;
	int imageResIds[] = { R.drawable.egg_v1, R.drawable.egg_v2,R.drawable.egg_v3,R.drawable.egg_v4,R.drawable.egg_v5};
	private Context context;
	public EggGalleryAdapter(WidgetsConfigActivity activity,Context context) {
		this.activity = activity;
		this.context = context;
	}

	public int getCount() {
		return imageResIds.length;
	}

	/**
	 * Returns the drawable resource id boxed as an Integer, so callers compare it with R.drawable
	 * values rather than with views.
	 */
	public Object getItem(int position) {
		return imageResIds[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView i = new ImageView(context);
		i.setImageResource(imageResIds[position]);
		i.setScaleType(ImageView.ScaleType.FIT_XY);
		i.setAdjustViewBounds(true);
		// Size is read from the activity each time a view is built, so changing those fields
		// affects only views created afterwards.
		i.setLayoutParams(new Gallery.LayoutParams(activity.galleryItemWidth, activity.galleryItemHeight));
		i.setBackgroundResource(R.drawable.background);
		return i;
	}

}
