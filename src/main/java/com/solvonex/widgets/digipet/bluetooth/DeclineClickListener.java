package com.solvonex.widgets.digipet.bluetooth;

import android.content.DialogInterface;
import android.util.Log;

/**
 * Listens to the "No" click to decline a battle request
 */
class DeclineClickListener implements DialogInterface.OnClickListener {
	final BattleMessageHandler handler;

	DeclineClickListener(BattleMessageHandler handler) {
		this.handler = handler;
	}

	/**
	 * Sends BATTLE_REJECT so the requester's waiting dialog closes. It also clears the local
	 * shared state.
	 */
	public void onClick(DialogInterface dialog, int id) {
		//Reject the battle
    	String message = BluetoothBattle.MSG_BATTLE_REJECT;
    	if (message.length() > 0) {
            // Get the message bytes and tell the BluetoothService to write
            byte[] send = message.getBytes();
            Log.d("BluetoothBattle","Send-"+message);
            handler.activity.battleService.write(send);
        }
    	BluetoothBattle.resetBattleState();
    	dialog.cancel();
	}

}
