/*
 * Shows a plain-text dump of every active pet: onCreate fetches the active pets from the shared
 * PetDatabaseHelper, and getDebugInfo joins each pet's toString into the debug TextView, one pet
 * per line.
 */
package com.solvonex.widgets.digipet.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.monsterapp.game.R;
import com.solvonex.widgets.digipet.Pet;
import com.solvonex.widgets.digipet.database.PetDatabaseHelper;

import java.util.Iterator;
import java.util.List;

public class DebugActivity extends Activity {
	private PetDatabaseHelper petStore;
	private List pets;

	/**
	 * Needs pets filled by onCreate first; an empty list yields an empty string, and every entry,
	 * the last included, ends with a newline.
	 */
	private String getDebugInfo() {
		String info = "";

		for (Iterator iterator = pets.iterator(); iterator.hasNext();) {
			info += ((Pet) iterator.next()).toString();
			info += "\n";

		}

		return info;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.debug_activity);

		petStore = PetDatabaseHelper.getInstance(this);
		pets = petStore.getActivePets();

		TextView textView = (TextView) findViewById(R.id.textView_debug_info);
		textView.setText(getDebugInfo());
	}

}
