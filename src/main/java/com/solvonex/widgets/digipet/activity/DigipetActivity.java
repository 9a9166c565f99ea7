/*
 * Builds the app's main tabbed screen: onCreate fetches the TabActivity's TabHost, registers this
 * class as its tab-change listener, adds three tabs that each launch their own activity through an
 * Intent, and then selects the pet list tab by its tag. The tab-change callback does nothing.
 */
package com.solvonex.widgets.digipet.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import com.monsterapp.game.R;

/**
 * Hosts the pet list, evolution tree and settings tabs.
 * 
 */

public class DigipetActivity extends TabActivity implements TabHost.OnTabChangeListener {

	private TabHost tabHost;

	/**
	 * The tag given to newTabSpec here must match the one passed to setCurrentTabByTag in
	 * onCreate.
	 */
	private void addPetsListTab() {
		Intent i = new Intent(this, PetsListActivity.class);
		tabHost.addTab(tabHost
				.newTabSpec("petslistt")
				.setIndicator(getString(R.string.label_mypets),
						getResources().getDrawable(R.drawable.ic_tab_petlist))
				.setContent(i));
	}

	private void addEvoTreeTab() {
		Intent i = new Intent(this, VersionSelectActivity.class);
		tabHost.addTab(tabHost
				.newTabSpec("evotree")
				.setIndicator(getString(R.string.label_evotrees),
						getResources().getDrawable(R.drawable.ic_tab_evotree))
				.setContent(i));
	}

	private void addSettingsTab() {
		Intent i = new Intent(this, SettingsActivity.class);
		tabHost.addTab(tabHost
				.newTabSpec("settings")
				.setIndicator(getString(R.string.label_settings),
						getResources()
								.getDrawable(R.drawable.ic_tab_settings))
				.setContent(i));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, or Android throws; this one
		// drops the title bar.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.digipet_activity);

		tabHost = getTabHost();
		tabHost.setOnTabChangedListener(this);

		// Tabs appear in the order they are added, and tabHost must already be set because each
		// add method uses it.
		addPetsListTab();
		addEvoTreeTab();
		addSettingsTab();

		tabHost.setCurrentTabByTag("petslistt");
		
		
	}

	@Override
	public void onTabChanged(String tabId) {

	}

}
