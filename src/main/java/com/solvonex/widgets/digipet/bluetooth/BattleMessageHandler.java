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
	final BluetoothBattle activity; 
	BattleMessageHandler(BluetoothBattle activity) { this.activity = activity; }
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
            	activity.statusText.setText(R.string.title_connected_to);
            	// connected() posts the device name before STATE_CONNECTED, so the name is already
            	// set when this runs.
            	activity.statusText.append(activity.connectedDeviceName);
            	
            	// The peer stores our pet id as enemyId and our power as enemyPower. Example:
            	// "INFO:12:5:Rex".
            	String message = BluetoothBattle.MSG_INFO+":"+activity.mainPet.getPetId()+":"+activity.mainPet.getPower()+
            		":"+activity.mainPet.getName();
            	if (message.length() > 0) {
                    // Get the message bytes and tell the BluetoothService to write
                    byte[] send = message.getBytes();
                    activity.battleService.write(send);
                }
                    

                break;
            //Device state connecting
            case BattleService.STATE_CONNECTING:
            	activity.statusText.setText(R.string.title_connecting);
                break;
                
            //Device state listening or in state no
            case BattleService.STATE_LISTEN:
            case BattleService.STATE_NONE:
            	// Losing or lacking a peer resets the enemy views. Battle stays disabled until a
            	// new INFO arrives.
            	activity.statusText.setText(R.string.title_not_connected);
            	activity.enemyImage.setImageResource(R.drawable.unknown_white);
                activity.enemyNameText.setText(R.string.waiting);
                activity.battleButton.setEnabled(false);
                activity.discoverButton.setEnabled(true);
                activity.scanButton.setEnabled(true);
                break;
            }
            break;
            //Write message from the current service
        case BattleService.MESSAGE_WRITE:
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
            	int peerPower;
            	try {
            		peerId = Integer.valueOf(parts[1]);
            		peerPower = Integer.valueOf(parts[2]);
            	} catch(NumberFormatException e) {
            		break;
            	}
            	activity.enemyId = peerId;
            	activity.enemyPower = peerPower;
            	activity.enemyNameText.setText(parts[3]);
            	
                 //Initialize animation and load the bitmaps by its Ids
            	String spriteFrames[] = BluetoothBattle.spriteFrames;
                activity.enemyAnimation = new AnimationDrawable();
                activity.enemyAnimation.setOneShot(false);
                
                //Load frames to the animation
                for (int i = 0; i < spriteFrames.length; i++) {
                	// Loading stops at the first frame that cannot be found. With zero frames the
                	// lock image is shown instead.
                	Bitmap tempBitmap = MediaAssets.getInstance().getBitmap(activity.enemyId, spriteFrames[i]);	//Asset manager bitmap finder
	            	if(tempBitmap == null)	break;
	            	activity.enemyAnimation.addFrame(new BitmapDrawable(tempBitmap), 300);
				}
	            //If the bitmaps can be successfully loaded, then load and animate them
	            if(activity.enemyAnimation.getNumberOfFrames() > 0) {
	            	activity.enemyImage.setImageDrawable(activity.enemyAnimation);
	                activity.enemyImage.post(new EnemyAnimationStarter(activity));
	            //Load a default lock otherwise
	            } else {
	            	activity.enemyImage.setImageResource(R.drawable.lock_white);
	            } 
                // With a peer identified, battling is allowed and scanning or discovering is
                // turned off.
                activity.battleButton.setEnabled(true);
                activity.discoverButton.setEnabled(false);
                activity.scanButton.setEnabled(false);
                break;
            }
            
            //Battle request message
            if(parts[0].equals(BluetoothBattle.MSG_BATTLE_REQUEST)) {
            	AlertDialog.Builder alert = new AlertDialog.Builder(activity.activityContext);
            	alert.setTitle(R.string.dialog_title_battle_request);
            	// The Yes listener gets the split request, so it can read the three flags in
            	// parts[1] to parts[3].
            	alert.setMessage(R.string.dialog_are_you_ready)
            		.setCancelable(false).setPositiveButton("Yes", new AcceptClickListener(this, parts))
    	    		.setNegativeButton("No", new DeclineClickListener(this));
            	AlertDialog batalert = alert.create();
            	batalert.show();
            	activity.dialogState = BluetoothBattle.DIALOG_BATTLE_ACCEPTING;
            } else if(parts[0].equals(BluetoothBattle.MSG_BATTLE_READY)) {
            	// READY reaches the requester. Its flags were already stored when it sent the
            	// request.
            	BluetoothBattle.enemyPetId = activity.enemyId;
            	BluetoothBattle.battlePet = activity.mainPet;
            	
            	activity.finish();				//Leave the battle screen
            	//Set the accept battle flag
    			BluetoothBattle.battleAccepted = true;

    			// Closes the waiting dialog opened by the battle button.
    			activity.dismissDialog(BluetoothBattle.DIALOG_BATTLE_WAITING);
    			activity.dialogState = BluetoothBattle.STATE_NONE;
            } else if(parts[0].equals(BluetoothBattle.MSG_BATTLE_REJECT)) {
            	// REJECT clears any flags stored by the request and closes the waiting dialog.
            	BluetoothBattle.resetBattleState();
            	//Dismiss battle waiting dialog
            	activity.dismissDialog(BluetoothBattle.DIALOG_BATTLE_WAITING);
            	activity.dialogState = BluetoothBattle.STATE_NONE;	
            	Toast.makeText(activity.activityContext, R.string.toast_battle_reject, Toast.LENGTH_SHORT).show();
            }
            
            break;
        
        //Handles device names
        case BattleService.MESSAGE_DEVICE_NAME:
            // save the connected device's name
            activity.connectedDeviceName = msg.getData().getString(BattleService.DEVICE_NAME);
            Toast.makeText(activity.getApplicationContext(), "Connected to " + activity.connectedDeviceName, Toast.LENGTH_SHORT).show();
            break;
        // A failed or lost connection
        case BattleService.MESSAGE_TOAST:
            Toast.makeText(activity.getApplicationContext(), msg.getData().getString(BattleService.TOAST), Toast.LENGTH_SHORT).show();
            break;
        
        }
        
	}
}
