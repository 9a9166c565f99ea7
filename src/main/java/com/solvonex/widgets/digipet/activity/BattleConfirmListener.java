/*
 * Handles the positive button of the battle confirmation dialog. It closes the pet list and copies
 * its first and second pet into static fields of PetsListActivity, then flags the battle as
 * confirmed.
 */
package com.solvonex.widgets.digipet.activity;

import android.content.DialogInterface;

class BattleConfirmListener implements DialogInterface.OnClickListener {

	final PetsListActivity petsList;
	
	BattleConfirmListener(PetsListActivity petsList) {
		this.petsList = petsList;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		petsList.finish();
        PetsListActivity.pendingPetOne = petsList.firstPet;
        PetsListActivity.pendingPetTwo = petsList.secondPet;
        PetsListActivity.battleConfirmed = true;
	}
}
