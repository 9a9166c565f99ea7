package com.solvonex.widgets.digipet.bluetooth;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.monsterapp.game.R;
import com.solvonex.widgets.digipet.MediaAssets;

/**
 * Responsible for handling bluetooth and activity events
 *
 */
class BattleMessageHandler extends Handler {
	final BluetoothBattle ba; 
	BattleMessageHandler(BluetoothBattle a) { ba = a; }
	/**
	 * Runs on the UI thread and turns service events and peer messages into screen updates.
	 */
	@Override
    public void handleMessage(Message msg) {
	
		switch (msg.what) {
        
        //Connection message
		case BattleService.MESSAGE_STATE_CHANGE:
            switch (msg.arg1) {
            
            //Device state connected
            case BattleService.STATE_CONNECTED:
            	ba.statusText.setText(R.string.title_connected_to);
            	// connected() posts the device name before STATE_CONNECTED, so the name is already
            	// set when this runs.
            	ba.statusText.append(ba.connectedDeviceName);
            	
            	// The peer stores our pet id as enemyId and our power as enemyMask. Example:
            	// "INFO:12:5:Rex".
            	String message = BluetoothBattle.MSG_INFO+":"+ba.mainPet.getPetId()+":"+ba.mainPet.getPower()+
            		":"+ba.mainPet.getName();
            	if (message.length() > 0) {
                    // Get the message bytes and tell the BluetoothService to write
                    byte[] send = message.getBytes();
                    ba.battleService.write(send);
                }
                    

                break;
            //Device state connecting
            case BattleService.STATE_CONNECTING:
            	ba.statusText.setText(R.string.title_connecting);
                break;
                
            //Device state listening or in state no
            case BattleService.STATE_LISTEN:
            case BattleService.STATE_NONE:
            	// Losing or lacking a peer resets the enemy views. Battle stays disabled until a
            	// new INFO arrives.
            	ba.statusText.setText(R.string.title_not_connected);
            	ba.enemyImage.setImageResource(R.drawable.unknown_white);
                ba.enemyNameText.setText(R.string.waiting);
                ba.battleButton.setEnabled(false);
                ba.discoverButton.setEnabled(true);
                ba.scanButton.setEnabled(true);
                break;
            }
            break;
            //Write message from the current service
        case BattleService.MESSAGE_WRITE:
            byte[] writeBuf = (byte[]) msg.obj;
            // construct a string from the buffer
            String writeMessage = new String(writeBuf);
            break;
        //Read message from device
        case BattleService.MESSAGE_READ:
            
            
            byte[] readBuf = (byte[]) msg.obj;
            // construct a string from the valid bytes in the buffer
            String readMessage = new String(readBuf, 0, msg.arg1);
            
            String[] parts = readMessage.split(":");
            //Info message
            if(parts[0].equals(BluetoothBattle.MSG_INFO)) {
            	// INFO with fewer than four fields, or with non-numeric id or power, is ignored
            	// and nothing changes.
            	if(parts.length < 4) break;
            	int peerId;
            	int peerMask;
            	try {
            		peerId = Integer.valueOf(parts[1]);
            		peerMask = Integer.valueOf(parts[2]);
            	} catch(NumberFormatException e) {
            		break;
            	}
            	ba.enemyId = peerId;
            	ba.enemyMask = peerMask;
            	ba.enemyNameText.setText(parts[3]);
            	
                 //Initialize animation and load the bitmaps by its Ids
            	String spriteFrames[] = BluetoothBattle.spriteFrames;
                ba.enemyAnimation = new AnimationDrawable();
                ba.enemyAnimation.setOneShot(false);
                
                //Load frames to the animation
                for (int i = 0; i < spriteFrames.length; i++) {
                	// Loading stops at the first frame that cannot be found. With zero frames the
                	// lock image is shown instead.
                	Bitmap tempBitmap = MediaAssets.getInstance().getBitmap(ba.enemyId, spriteFrames[i]);	//Asset manager bitmap finder
	            	if(tempBitmap == null)	break;
	            	ba.enemyAnimation.addFrame(new BitmapDrawable(tempBitmap), 300);
				}
	            //If the bitmaps can be successfully loaded, then load and animate them
	            if(ba.enemyAnimation.getNumberOfFrames() > 0) {
	            	ba.enemyImage.setImageDrawable(ba.enemyAnimation);
	                ba.enemyImage.post(new EnemyAnimationStarter(ba));
	            //Load a default lock otherwise
	            } else {
	            	ba.enemyImage.setImageResource(R.drawable.lock_white);
	            } 
                // With a peer identified, battling is allowed and scanning or discovering is
                // turned off.
                ba.battleButton.setEnabled(true);
                ba.discoverButton.setEnabled(false);
                ba.scanButton.setEnabled(false);
                break;
            }
            
            //Battle request message
            if(parts[0].equals(BluetoothBattle.MSG_BATTLE_REQUEST)) {
            	int dialogState = BluetoothBattle.DIALOG_BATTLE_ACCEPTING;
            	AlertDialog.Builder alert = new AlertDialog.Builder(ba.activityContext);
            	alert.setTitle(R.string.dialog_title_battle_request);
            	// The Yes listener gets the split request, so it can read the three flags in
            	// parts[1] to parts[3].
            	alert.setMessage(R.string.dialog_are_you_ready)
            		.setCancelable(false).setPositiveButton("Yes", new AcceptClickListener(this, parts))
    	    		.setNegativeButton("No", new DeclineClickListener(this));
            	AlertDialog batalert = alert.create();
            	batalert.show();
            	ba.dialogState = dialogState;
            } else if(parts[0].equals(BluetoothBattle.MSG_BATTLE_READY)) {
            	// READY reaches the requester. Its flags were already stored when it sent the
            	// request.
            	BluetoothBattle.enemyPetId = ba.enemyId;
            	BluetoothBattle.battlePet = ba.mainPet;
            	
            	ba.finish();				//Leave the battle screen
            	//Set the accept battle flag
    			BluetoothBattle.battleAccepted = true;

    			// Closes the waiting dialog opened by the battle button.
    			ba.dismissDialog(BluetoothBattle.DIALOG_BATTLE_WAITING);
    			ba.dialogState = BluetoothBattle.STATE_NONE;
            } else if(parts[0].equals(BluetoothBattle.MSG_BATTLE_REJECT)) {
            	// REJECT clears any flags stored by the request and closes the waiting dialog.
            	BluetoothBattle.resetBattleState();
            	//Dismiss battle waiting dialog
            	ba.dismissDialog(BluetoothBattle.DIALOG_BATTLE_WAITING);
            	ba.dialogState = BluetoothBattle.STATE_NONE;	
            	Toast.makeText(ba.activityContext, R.string.toast_battle_reject, Toast.LENGTH_SHORT).show();
            }
            
            break;
        
        //Handles device names
        case BattleService.MESSAGE_DEVICE_NAME:
            // save the connected device's name
            ba.connectedDeviceName = msg.getData().getString(BattleService.DEVICE_NAME);
            Toast.makeText(ba.getApplicationContext(), "Connected to " + ba.connectedDeviceName, Toast.LENGTH_SHORT).show();
            break;
        // A failed or lost connection
        case BattleService.MESSAGE_TOAST:
            Toast.makeText(ba.getApplicationContext(), msg.getData().getString(BattleService.TOAST), Toast.LENGTH_SHORT).show();
            break;
        
        }
        
	}
}
