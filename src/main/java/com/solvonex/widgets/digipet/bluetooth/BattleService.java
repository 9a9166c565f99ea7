package com.solvonex.widgets.digipet.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.UUID;

/**
 * Keeps at most one peer connection, using listen, connect and connected threads. Every state
 * change is reported to the handler.
 */
public class BattleService {
    
    static final String TAG = "BluetoothBattleService";
    
    // Connection states
    static final int STATE_NONE = 0;
    static final int STATE_LISTEN = 1;
    static final int STATE_CONNECTING = 2;
    static final int STATE_CONNECTED = 3;
    
    // Message types sent to the handler
    static final int MESSAGE_STATE_CHANGE = 1;
    static final int MESSAGE_READ = 2;
    static final int MESSAGE_WRITE = 3;
    static final int MESSAGE_DEVICE_NAME = 4;
    static final int MESSAGE_TOAST = 5;
    
    // Keys for message data
    static final String DEVICE_NAME = "device_name";
    static final String TOAST = "toast";
    
    // Member fields
    final BluetoothAdapter bluetoothAdapter;
    final Handler handler;

    private AcceptThread acceptThread;
    ConnectThread connectThread;
    private ConnectedThread connectedThread;
    int state;

    
    /**
     * Both devices must use the same UUIDs. Secure and insecure sockets use different ones.
     */
    static final UUID SECURE_UUID =		UUID					.fromString("2214aef0-753a-11e2-bcfd-0800200c9a66");
    static final UUID INSECURE_UUID =	UUID					.fromString("2ef81760-753a-11e2-bcfd-0800200c9a66");
	
    //Constructor. Prepares a new BluetoothBattle session.
    public BattleService(Context context, Handler handler) {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        state = STATE_NONE;
        this.handler = handler;
    }

    //Set the current state of the bluetooth battle
    private synchronized void setState(int state) {
        Log.d(TAG, "setState() " + this.state + " -> " + state);
        this.state = state;
        handler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    //Return the current connection state.
    public synchronized int getState() {
        return state;
    }

    //Start the battle service. Specifically start AcceptThread to begin a session in listening (server) mode. Called by the Activity onResume()
    public synchronized void start() {
        Log.d(TAG, "start");
        //Cancel any thread attempting to make a connection
        if (connectThread != null) {connectThread.cancel(); connectThread= null;}
        //Cancel any thread currently running a connection
        if (connectedThread != null) {connectedThread.cancel(); connectedThread = null;}
        // Start the thread to listen on a BluetoothServerSocket
        setState(STATE_LISTEN);
        if (acceptThread == null) {
            acceptThread = new AcceptThread(this, true);
            acceptThread.start();
        }
    }
    
    /**
     * State is read under the lock, but the write happens outside it, so a slow write does not
     * block state changes. Writes while not connected are dropped without notice.
     */
    public void write(byte[] out) {
        // Create temporary object
        ConnectedThread r;
        // Synchronize a copy of the ConnectedThread
        synchronized (this) {
            if (state != STATE_CONNECTED) return;
            r = connectedThread;
        }
        // Perform the write unsynchronized
        r.write(out);
    }

    /**
     * Start the ConnectThread to initiate a connection to a remote device.
     * @param device  The BluetoothDevice to connect
     * @param secure Socket Security type - Secure (true) , Insecure (false)
     */
    public synchronized void connect(BluetoothDevice device, boolean secure) {
        Log.d(TAG, "connect to: " + device);
        
        //Cancel any thread attempting to make a connection
        if (state == STATE_CONNECTING && connectThread != null) {connectThread.cancel(); connectThread = null;}
        // Cancel any thread currently running a connection
        if (connectedThread != null) {connectedThread.cancel(); connectedThread = null;}
        // Start the thread to connect with the given device
        connectThread = new ConnectThread(this, device, secure);
        connectThread.start();
        setState(STATE_CONNECTING);
    }
    
    /**
     * Cancels the listener too, so only one peer is served. The device name is posted before
     * STATE_CONNECTED, so the UI has the name when the connected state arrives.
     */
    public synchronized void connected(BluetoothSocket socket, BluetoothDevice device, final String socketType) {
        Log.d(TAG, "connected, Socket Type:" + socketType);
        // Cancel the thread that completed the connection
        if (connectThread != null) {connectThread.cancel(); connectThread = null;}
        // Cancel any thread currently running a connection
        if (connectedThread != null) {connectedThread.cancel(); connectedThread = null;}
        // Cancel the accept thread because we only want to connect to one device
        if (acceptThread != null) {acceptThread.cancel(); acceptThread = null;}
        // Start the thread to manage the connection and perform transmissions
        connectedThread = new ConnectedThread(this, socket, socketType);
        connectedThread.start();
        // Send the name of the connected device back to the UI Activity
        Message msg = handler.obtainMessage(MESSAGE_DEVICE_NAME);
        Bundle bundle = new Bundle();
        bundle.putString(DEVICE_NAME, device.getName());
        msg.setData(bundle);
        handler.sendMessage(msg);
        setState(STATE_CONNECTED);
    }

    /**
     * Stop all threads
     */
    public synchronized void stop() {
        Log.d(TAG, "stop");
        if (connectThread != null) {connectThread.cancel(); connectThread = null;}
        if (connectedThread != null) {connectedThread.cancel(); connectedThread = null;}
        if(acceptThread != null) {acceptThread.cancel(); acceptThread = null;}
        setState(STATE_NONE);
    }
    
    /**
     * Posts a toast message and goes back to listening.
     */
    final void connectionFailed() {
        // Send a failure message back to the Activity
        Message msg = handler.obtainMessage(MESSAGE_TOAST);
        Bundle bundle = new Bundle();
        bundle.putString(TOAST, "Unable to connect device");
        msg.setData(bundle);
        handler.sendMessage(msg);
        BattleService.this.start();
    }
    
    /**
     * Posts a toast message and goes back to listening.
     */
    final void connectionLost() {
        // Send a failure message back to the Activity
        Message msg = handler.obtainMessage(MESSAGE_TOAST);
        Bundle bundle = new Bundle();
        bundle.putString(TOAST, "Device connection was lost");
        msg.setData(bundle);
        handler.sendMessage(msg);
        BattleService.this.start();
    }   
    
}
