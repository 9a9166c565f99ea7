package com.solvonex.widgets.digipet.bluetooth;

import android.content.DialogInterface;

/**
 * Listens to the "Yes" click to accept a battle request
 */
class AcceptClickListener implements DialogInterface.OnClickListener {
	final BattleMessageHandler handler;
	final String[] infoParts;
	AcceptClickListener(BattleMessageHandler handler, String[] parts) {
		this.handler = handler;
		this.infoParts = parts;
	}

	public void onClick(DialogInterface dialog, int id) {
		//Accept the battle
    	String message = BluetoothBattle.MSG_BATTLE_READY;
    	if (message.length() > 0) {
            // Get the message bytes and tell the BluetoothService to write
            byte[] send = message.getBytes();
            handler.activity.battleService.write(send);
        }
    	
    	// Boolean.valueOf gives true only for "true" in any case; any other text gives false. If
    	// fewer than three flags arrived, the defaults true, true, false are used.
    	BluetoothBattle.battleRounds = new boolean[3];
    	try	{
    		BluetoothBattle.battleRounds[0] = Boolean.valueOf(infoParts[1]);
    		BluetoothBattle.battleRounds[1] = Boolean.valueOf(infoParts[2]);
    		BluetoothBattle.battleRounds[2] = Boolean.valueOf(infoParts[3]);
    	} catch(Exception e) {
    		//Default
    		BluetoothBattle.battleRounds[0] = true;
    		BluetoothBattle.battleRounds[1] = true;
    		BluetoothBattle.battleRounds[2] = false;
    	}
    	BluetoothBattle.enemyPetId = handler.activity.enemyId;
    	BluetoothBattle.battlePet = handler.activity.mainPet;
    	
    	handler.activity.finish();				//Leave the battle screen
    	//Set the accept battle flag
    	BluetoothBattle.battleAccepted = true;
	}

}
