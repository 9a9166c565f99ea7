package com.solvonex.widgets.digipet.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.monsterapp.game.R;

/**
 * Gallery of the background scenes, one per names_scene entry. Position n shows bg_n, and
 * getItem returns that drawable id.
 */
public class BackgroundGalleryAdapter extends BaseAdapter {
	final WidgetsConfigActivity activity;
	private int bgResIds[];
	private Context context;
	public BackgroundGalleryAdapter(WidgetsConfigActivity activity,Context context) {
		this.activity = activity;
		this.context = context;
		int count = context.getResources().getStringArray(R.array.names_scene).length;
		bgResIds = new int[count];
		for (int n = 0; n < count; n++) {
			bgResIds[n] = context.getResources().getIdentifier("bg_" + n, "drawable", context.getPackageName());
		}
	}

	public int getCount() {
		return bgResIds.length;
	}

	public Object getItem(int position) {
		return bgResIds[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView i = new ImageView(context);
		i.setImageResource(bgResIds[position]);
		i.setScaleType(ImageView.ScaleType.FIT_XY);
		i.setAdjustViewBounds(true);
		i.setLayoutParams(new Gallery.LayoutParams(activity.galleryItemWidth, activity.galleryItemHeight));
		i.setBackgroundResource(R.drawable.background);
		return i;
	}

}
