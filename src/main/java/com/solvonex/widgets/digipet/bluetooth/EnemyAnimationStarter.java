package com.solvonex.widgets.digipet.bluetooth;

class EnemyAnimationStarter implements Runnable {
	final BluetoothBattle ba;
	EnemyAnimationStarter(BluetoothBattle ba) {
		this.ba = ba;
	}

	/**
	 * Posted to the view, so it starts once the drawable is attached.
	 */
	public void run() {
		ba.enemyAnimation.start();
	}
}
