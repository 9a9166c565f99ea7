package com.solvonex.widgets.digipet.activity;

import com.google.android.gms.ads.a_2;

/**
 * Holds the PetViewActivity. The one overridden method is empty.
 */
class PetViewAdListener extends a_2 {
	final PetViewActivity petView;
	
	PetViewAdListener(PetViewActivity petView) {
		this.petView = petView;
	}
	
	@Override
	public void a() {
	}
}
