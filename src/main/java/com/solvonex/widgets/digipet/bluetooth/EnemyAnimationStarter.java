package com.solvonex.widgets.digipet.bluetooth;

class EnemyAnimationStarter implements Runnable {
	final BluetoothBattle activity;
	EnemyAnimationStarter(BluetoothBattle activity) {
		this.activity = activity;
	}

	/**
	 * Posted to the view, so it starts once the drawable is attached.
	 */
	public void run() {
		activity.enemyAnimation.start();
	}
}
