/*
 * Shows a grid of five egg versions, each cell pairing an egg image with a name from the names_egg
 * array, and hands item clicks to VersionSelectClickListener. Ads load unless the user is premium.
 */
package com.solvonex.widgets.digipet.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.market.billing.PremiumUpgradeManager;
import com.monsterapp.game.R;

import java.util.ArrayList;
import java.util.HashMap;

public class VersionSelectActivity extends Activity {

	Context hostContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_select_activity);
		
		GridView gridView = (GridView) findViewById(R.id.gridView1);
		
		// The array must hold at least five names, because indices 0 to 4 are read below.
		String[] eggNames = this.getResources().getStringArray(R.array.names_egg);

		// Keeps this activity as a context field.
		hostContext = this;

		// Each map is one grid cell. SimpleAdapter binds its "ItemImage" and "ItemText" values to
		// the itemImage and itemText views of version_item, pairing them by order in the two
		// arrays.
		ArrayList<HashMap<String, Object>> versionItems = new ArrayList<HashMap<String, Object>>();

		HashMap<String, Object> map;
		
		map = new HashMap<String, Object>();
		// The cells are added in order v1 to v5, so the grid positions the click listener receives
		// run from 0 to 4 in the same order.
		map.put("ItemImage", R.drawable.egg_v1);// 图像资源的ID
		map.put("ItemText", eggNames[0]);
		versionItems.add(map);

		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.egg_v2);// 图像资源的ID
		map.put("ItemText", eggNames[1]);
		versionItems.add(map);
		
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.egg_v3);// 图像资源的ID
		map.put("ItemText", eggNames[2]);
		versionItems.add(map);
		
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.egg_v4);// 图像资源的ID
		map.put("ItemText", eggNames[3]);
		versionItems.add(map);
		
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.egg_v5);// 图像资源的ID
		map.put("ItemText", eggNames[4]);
		versionItems.add(map);
		
		SimpleAdapter adapter = new SimpleAdapter(this, // context
				versionItems, // item array
				R.layout.version_item, // layout for single grid item
				new String[] { "ItemImage", "ItemText" }, // columns
				new int[] { R.id.itemImage, R.id.itemText }// layout container
		);
		gridView.setAdapter(adapter);
		
		// The listener gets this activity to act on the chosen version.
		gridView.setOnItemClickListener(new VersionSelectClickListener(this));
		
		// AD
		AdView adView = (AdView) this.findViewById(R.id.adView);
		PremiumUpgradeManager billing = PremiumUpgradeManager.getInstance();
		// Same ad rule as the pet list: load a request with the emulator as a test device unless
		// the user is premium, otherwise hide the view.
		if (!billing.isPremium()) {
			adView.setVisibility(View.VISIBLE);
			AdRequest.Builder adRequest = new AdRequest.Builder();
			adRequest.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
			adView.loadAd(adRequest.build());
		} else {
			adView.setVisibility(View.GONE);
		}		
	}
}
