/*
 * An ad listener that holds a PetViewActivity; its ad-closed callback has an empty body.
 */
package com.solvonex.widgets.digipet.activity;

import com.google.android.gms.ads.AdListener;

class PetViewAdListener extends AdListener {
	final PetViewActivity petView;
	
	PetViewAdListener(PetViewActivity petView) {
		this.petView = petView;
	}
	
	@Override
	public void onAdClosed() {
	}
}
