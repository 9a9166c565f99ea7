package com.solvonex.widgets.digipet.bluetooth;

//Starting animation for the player pet
class MainAnimationStarter implements Runnable {
	final BluetoothBattle activity;
	MainAnimationStarter(BluetoothBattle activity) {
		this.activity = activity;
	}

	/**
	 * Posted to the view, so it starts once the drawable is attached.
	 */
	public void run() {
		activity.mainAnimation.start();
	}
}
