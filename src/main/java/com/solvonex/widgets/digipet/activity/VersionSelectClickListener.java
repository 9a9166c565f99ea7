/*
 * Opens EvoTreeActivity for the egg tapped in a list whose items are maps holding a drawable id
 * under ItemImage. It passes that egg's number as the int extra "version" and starts the activity
 * through the activity's hostContext.
 */
package com.solvonex.widgets.digipet.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.monsterapp.game.R;

import java.util.HashMap;

class VersionSelectClickListener implements AdapterView.OnItemClickListener {
	final VersionSelectActivity activity;
	
	VersionSelectClickListener(VersionSelectActivity activity){
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		// Items must be HashMaps; any other item type throws ClassCastException here.
		@SuppressWarnings("unchecked")
		HashMap<String, Object> item = (HashMap<String, Object>) parent
				.getItemAtPosition(position);
		// Compares the boxed resource id with each egg drawable, so egg_v3 sends version 3. A map
		// without ItemImage throws NullPointerException, and an unmatched id starts nothing.
		if (item.get("ItemImage").equals(R.drawable.egg_v1)) {
			Intent intent = new Intent(activity.hostContext,
					EvoTreeActivity.class);
			intent.putExtra("version", 1);
			activity.hostContext.startActivity(intent);

		} else if (item.get("ItemImage").equals(R.drawable.egg_v2)) {
			Intent intent = new Intent(activity.hostContext,
					EvoTreeActivity.class);
			intent.putExtra("version", 2);
			activity.hostContext.startActivity(intent);

		}
		else if (item.get("ItemImage").equals(R.drawable.egg_v3)) {

			Intent intent = new Intent(activity.hostContext,
					EvoTreeActivity.class);
			intent.putExtra("version", 3);
			activity.hostContext.startActivity(intent);

		}
		else if (item.get("ItemImage").equals(R.drawable.egg_v4)) {

			Intent intent = new Intent(activity.hostContext,
					EvoTreeActivity.class);
			intent.putExtra("version", 4);
			activity.hostContext.startActivity(intent);

		}
		else if (item.get("ItemImage").equals(R.drawable.egg_v5)) {

			Intent intent = new Intent(activity.hostContext,
					EvoTreeActivity.class);
			intent.putExtra("version", 5);
			activity.hostContext.startActivity(intent);

		}
	}

}
