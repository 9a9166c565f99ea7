/*
 * A Runnable that starts the given PetViewActivity's animation field when it runs.
 */
package com.solvonex.widgets.digipet.activity;

class PetViewStartTask implements Runnable {

	final PetViewActivity petView;

	PetViewStartTask(PetViewActivity petView) {
		this.petView = petView;
	}
	
	@Override
	public void run() {
		petView.animation.start();
	}

}
