package com.solvonex.widgets.digipet.bluetooth;

//Starting animation for the player pet
class MainAnimationStarter implements Runnable {
	final BluetoothBattle ba;
	MainAnimationStarter(BluetoothBattle ba) {
		this.ba = ba;
	}

	/**
	 * Posted to the view, so it starts once the drawable is attached.
	 */
	public void run() {
		ba.mainAnimation.start();
	}
}
