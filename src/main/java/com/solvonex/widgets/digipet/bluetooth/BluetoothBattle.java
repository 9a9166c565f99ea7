package com.solvonex.widgets.digipet.bluetooth;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.monsterapp.game.R;
import com.solvonex.widgets.digipet.MediaAssets;
import com.solvonex.widgets.digipet.Pet;
import com.solvonex.widgets.digipet.data.PetUtils;
import com.solvonex.widgets.digipet.database.PetDatabaseHelper;

/**
 * Screen where the local pet is paired over Bluetooth with a peer's pet and a battle is agreed.
 * Once both sides agree, it fills the static shared fields below and finishes.
 */
public class BluetoothBattle extends Activity implements View.OnClickListener {
	
	
	/////////////////
	//CONSTANTS
	int dialogState;
	Context activityContext;
	Pet mainPet;
	//Dialog modes
	static final int DIALOG_BATTLE_ACCEPTING = 100;
	static final int STATE_NONE = -1;
	/////////////////
	
	
	/////////////////
	//VIEWS
	private TextView titleText;
	private TextView mainNameText;
    TextView enemyNameText;
    private ImageView mainImage;
    ImageView enemyImage;
    
    TextView statusText;
    
    Button battleButton;
    Button scanButton;
    Button discoverButton;
    /////////////////
    
    
    
    
    /////////////////
    //ANIMATION AND SPRITES
    //Animation used for the top sprite (player pet)
    AnimationDrawable mainAnimation;
    //Animation used for the bottom sprite (enemy pet)
	AnimationDrawable enemyAnimation;
	//Array for sprites to be used 
	final static String spriteFrames[] = { "x1", "x2", "x3", "x2" };
	///////////////////////
	
	
	
	
	//////////////////
	//BLUETOOTH STUFF
    int enemyPower;																							//Enemy pet power
    int enemyId;																							//Enemy PetID
    private BluetoothAdapter bluetoothAdapter = null;
    String connectedDeviceName = null;																		//Name of connected bluetooth
    private StringBuffer messageBuffer;
	private PetDatabaseHelper petRepository;
	private int petWidgetId;
    //////////////////
    	
	
	
	
	///////////////////////
    //SHARED RESOURCES
    //Shared with other activities once a battle is accepted
	public static boolean battleAccepted = false;
	/**
	 * Three outcome flags. The requester stores its own roll here. The accepter stores the
	 * inverted flags it received, so each side holds the result from its own point of view.
	 */
	public static boolean[] battleRounds = null; 
	//Details of the enemy after battle is accepted
	public static int enemyPetId = 0;
	/**
	 * Always the local main pet, set just before the screen finishes on an agreed battle.
	 */
	public static Pet battlePet = null;
	
	//Message types
	static String MSG_INFO = "INFO";
	/**
	 * Wire format is fields joined by ":". INFO:petId:power:name, BATTLE_REQUEST:flag:flag:flag,
	 * and BATTLE_READY or BATTLE_REJECT with no fields.
	 */
	static String MSG_BATTLE_REQUEST = "BATTLE_REQUEST";
	static String MSG_BATTLE_READY = "BATTLE_READY";
	static String MSG_BATTLE_REJECT = "BATTLE_REJECT";
	
	/**
	 * Puts the shared fields back to the "no accepted battle" values. Called when either side
	 * rejects.
	 */
	static public void resetBattleState() {
		battleAccepted = false;
		battleRounds = null;
		enemyPetId = 0;
		battlePet = null;
	}
	
	
	
	
	
	
	
	
	
	
	///////FUNCTIONS
	
	//Initialize battle
	private void initBattle() {
		
		// Runs once, from onResume or after Bluetooth is enabled. A non-null battleService marks
		// it as done, so frames are not added to mainAnimation twice. With no extra, the id is
		// INVALID_APPWIDGET_ID.
		petWidgetId = getIntent().getIntExtra(              
                AppWidgetManager.EXTRA_APPWIDGET_ID,                     
                AppWidgetManager.INVALID_APPWIDGET_ID);
        
        petRepository = PetDatabaseHelper.getInstance(this);  
		mainPet = petRepository.getPetByWidgetId(petWidgetId);											
		
		mainNameText.setText(mainPet.getName());
		
		MediaAssets ma = MediaAssets.getInstance();
		
		// Frames x1, x2, x3, x2 at 300 ms each give a 1200 ms back-and-forth loop.
		int frameLen = spriteFrames.length;
		 //Load the top animation
        for (int i = 0; i < frameLen; i++) {
        	Bitmap tempBitmap = ma.getBitmap(mainPet.getPetId(), spriteFrames[i]);	//Asset manager bitmap finder
        	mainAnimation.addFrame(new BitmapDrawable(tempBitmap), 300);
		}
        
        mainImage.setImageDrawable(mainAnimation);
        // Started through post so it runs after the view has attached the drawable. Calling
        // start() here directly would not animate.
        mainImage.post(new MainAnimationStarter(this));
        
        //Default bottom animation loading
        enemyImage.setImageResource(R.drawable.unknown_white);
        enemyNameText.setText(R.string.waiting);
        
        
        //Initialize bluetooth stuff
        battleService = new BattleService(this, messageHandler);
        messageBuffer = new StringBuffer("");
	}
	
	
	//Enable bluetooth discoverable mode
	private void requestDiscoverable() {
        // Only asks when the device is not already discoverable.
        if (bluetoothAdapter.getScanMode() !=
            BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
            Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            // Discoverable for 300 seconds.
            discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
            startActivity(discoverableIntent);
        }
	}
    
	
	/**
	 * Handles results from the device picker and from the Bluetooth enable prompt.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case REQUEST_CONNECT_DEVICE:
            if (resultCode == Activity.RESULT_OK) {
                String address = data.getExtras()
                                     .getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                // A missing or empty address is ignored and no connection is tried.
                if (!TextUtils.isEmpty(address)) {
	                BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
	                battleService.connect(device, true);
                }
            }
            break;
        case REQUEST_ENABLE_BT:
            if (resultCode == Activity.RESULT_OK) {
                
                // Only the first enable builds the session. onActivityResult runs before onResume,
                // so the onResume that follows sees the service in STATE_NONE and starts listening.
                if (battleService == null) initBattle();
            } else {
                Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
	
	

    @Override
    public void onClick(View v) {
    	//Battle request button
    	if(v.equals(battleButton)) {
    		
    		// enemyPower holds the peer's power from its INFO message. The battle button is only
    		// enabled after INFO arrives.
    		boolean[] rounds = PetUtils.rollOutcomes(mainPet.getPower(), enemyPower);
    		// The peer gets the inverted roll, so its stored flags describe the battle from its
    		// side. Example: a roll of {true,false,true} sends "BATTLE_REQUEST:false:true:false".
    		boolean[] opposite = new boolean[rounds.length];
    		for(int i = 0; i < opposite.length; i++) {
    			opposite[i] = !rounds[i];
    		}
    		String message = MSG_BATTLE_REQUEST+":"+opposite[0]+":"+opposite[1]+":"+ opposite[2];
    		//Send the opposite of the rolled outcome to the enemy
    		if (message.length() > 0) {
                // Get the message bytes and tell the BluetoothService to write
                byte[] send = message.getBytes();
                battleService.write(send);
            }
    		
    		//Wait for response
        	battleRounds = new boolean[3];
        	try	{
        		battleRounds[0] = rounds[0];
        		battleRounds[1] = rounds[1];
        		battleRounds[2] = rounds[2];
        	} catch(Exception e) {
        		//Default
        		battleRounds[0] = true;
        		battleRounds[1] = true;
        		battleRounds[2] = false;
        	}
    		// Records the open dialog so onPause can dismiss it.
    		dialogState = BluetoothBattle.DIALOG_BATTLE_WAITING;
    		showDialog(DIALOG_BATTLE_WAITING);
    		
    		

    	}
    	
    	//Scanner button
    	if(v.equals(scanButton)) {
	    	//Start device list activity
	    	Intent serverIntent = new Intent(this, DeviceListActivity.class);
            startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
    	}
    	
    	
    	//Discoverable button
    	if(v.equals(discoverButton)) {
    		requestDiscoverable();
    	}
    }
    
    
    /////////////////////////////////////////////////////////////
    //DIALOGS FOR BATTLE
    //Request codes
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
	final static int DIALOG_BATTLE_WAITING = 200;
    @Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
        //Battle is requested for, waiting for response
		case DIALOG_BATTLE_WAITING:
			// Cannot be cancelled by the user. Only a READY or REJECT reply, or onPause, closes
			// it.
			ProgressDialog progressDialog = new ProgressDialog(this);
	    	progressDialog.setCancelable(false);
	    	
	    	progressDialog.setMessage("Waiting response...");
	    	progressDialog.setIndeterminate(true);
			dialog = progressDialog;
			break;
        
		default:
			// Unknown ids return null, so no dialog is shown.
			dialog = null;
		}
		return dialog;
	}

    //Bluetooth service and its message handler
    BattleService battleService = null;
    /**
     * Created on the main thread, so messages from the service threads are handled on the UI
     * thread.
     */
    private final Handler messageHandler = new BattleMessageHandler(this);
    
    
    //Android life cycle
    ////////////////////////////////////////////////////////////////
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView. The custom title layout is set only after the
		// content view.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.battle_activity);
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
		
		activityContext = this;
		//Initialize
		
		//Title
		titleText = (TextView) findViewById(R.id.title_left_text);
        titleText.setText(R.string.app_name);
        // The left title keeps the app name, and titleText now refers to the right title view.
        titleText = (TextView) findViewById(R.id.title_right_text);
        
        
        
        //Views
        statusText = (TextView) findViewById(R.id.textView_status);
        mainImage = (ImageView) findViewById(R.id.imageView_main);
        enemyImage = (ImageView) findViewById(R.id.imageView_enemy);
        mainNameText = (TextView) findViewById(R.id.textView_main_name);
        enemyNameText = (TextView) findViewById(R.id.textView_enemy_name);
        battleButton = (Button) findViewById(R.id.button_battle);
        scanButton = (Button) findViewById(R.id.button_scan);
        discoverButton = (Button) findViewById(R.id.button_discover);
        
        
        //Add listeners to buttons
        battleButton.setOnClickListener(this);
        scanButton.setOnClickListener(this);
        discoverButton.setOnClickListener(this);
        
        
    	//Initialize animations
    	mainAnimation = new AnimationDrawable();
        mainAnimation.setOneShot(false);
        
        enemyAnimation = new AnimationDrawable();
        enemyAnimation.setOneShot(false);
        
        
        // Get local Bluetooth adapter
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        
        // If the adapter is null, then Bluetooth is not supported
        if (bluetoothAdapter == null) {
            Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
            // finish() from onCreate skips onResume, which dereferences bluetoothAdapter.
            finish();
        }
	}
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (battleService != null) battleService.stop();
    }
    
    @Override
    public synchronized void onPause() {
        super.onPause();
        
        // Dismisses the waiting dialog if it is open, so it does not stay attached to a paused
        // activity.
        switch(dialogState) {
        //Dismiss battle waiting dialog
        case BluetoothBattle.DIALOG_BATTLE_WAITING:
        	dismissDialog(BluetoothBattle.DIALOG_BATTLE_WAITING);
        	break;
        case BluetoothBattle.STATE_NONE:
        	break;
        }
        
        // Leaving the screen drops any connection. stop() reports STATE_NONE, which resets the
        // enemy views.
        if (battleService != null) battleService.stop();
    }
    
    @Override
    public synchronized void onResume() {
        super.onResume();

        // Request enabling Bluetooth if it is off, otherwise set up the session
        if (!bluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        } else {
            // Only the first resume with Bluetooth on builds the session.
            if (battleService == null)  initBattle();
        }

        // The service exists only after initBattle. While the enable prompt is showing, it is
        // started on the next resume instead.
        if (battleService != null) {
            // Only if the state is STATE_NONE, do we know that we haven't started already
        	if (battleService.getState() == BattleService.STATE_NONE) {
              // Start the Bluetooth services
                battleService.start();
            }
        }
    }
    
    public void onStop() {
        super.onStop();
        
    }
    //////////////////////////////////////////////////////////////////////
    
    
}
