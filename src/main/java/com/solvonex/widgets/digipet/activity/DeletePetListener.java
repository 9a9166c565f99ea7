/*
 * Handles the OK button of the delete confirmation dialog. It deletes the pet the context menu
 * stored as selected, reloads the full pet list and tells the adapter to redraw; with no selected
 * pet it only logs a warning.
 */
package com.solvonex.widgets.digipet.activity;

import android.content.DialogInterface;
import android.util.Log;

class DeletePetListener implements DialogInterface.OnClickListener {

	final PetsListActivity petsList;
	
	DeletePetListener(PetsListActivity petsList) {
		this.petsList = petsList;
	}
	
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (petsList.selectedPet != null) {
        	petsList.petStorage.deletePet(petsList.selectedPet);
        	petsList.pets = petsList.petStorage.getAllPets();
        	petsList.adapter.notifyDataSetChanged();
        } else {
            Log.w("PetsListActivity", "no selected pet.");
        }
    }
}
