package com.solvonex.widgets.digipet.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;

//This thread runs while listening for incoming connections. It behaves like a server-side client.
class AcceptThread extends Thread {
	final BattleService service;
    // The local server socket
    private final BluetoothServerSocket serverSocket;
    private String socketType;

    @SuppressLint("NewApi")
	public AcceptThread(BattleService battleService, boolean secure) {
    	service = battleService;
        BluetoothServerSocket tmp = null;
        socketType = secure ? "Secure" : "Insecure";
        
        try {
            // Create a new listening server socket
            if (secure) {
                tmp = service.bluetoothAdapter.listenUsingRfcommWithServiceRecord("BluetoothBattleSecure",BattleService.SECURE_UUID);
            } else {
                tmp = service.bluetoothAdapter.listenUsingInsecureRfcommWithServiceRecord("BluetoothBattleInsecure", BattleService.INSECURE_UUID);
            }
        }catch(IOException e) {
        	Log.e(BattleService.TAG, "Socket Type: "+socketType+"listen() failed", e);
        }
        serverSocket = tmp;
    }

    public void run() {
        Log.d(BattleService.TAG, "Socket Type: "+socketType+ "BEGIN mAcceptThread"+this);
        
        setName("AcceptThread"+socketType);
        
        BluetoothSocket socket = null;
        // Keep listening until connected; with no server socket there is nothing to listen on.
        while(serverSocket != null && service.state != BattleService.STATE_CONNECTED) {
        	try {
                // This is a blocking call and will only return on a successful connection or an exception
                socket = serverSocket.accept();
            } catch (IOException e) {
                Log.e(BattleService.TAG, "Socket Type: " + socketType + "accept() failed", e);
                break;
            }
        	
			// If a connection was accepted
            if (socket != null) {
                // Holding the service lock keeps the state from changing between the check and
                // connected().
                synchronized (service) {
                    switch (service.state) {
                    // An incoming connection wins over an outgoing attempt, because connected()
                    // cancels the ConnectThread.
                    case BattleService.STATE_LISTEN:
                    case BattleService.STATE_CONNECTING:
                        // Situation normal. Start the connected thread.
                        service.connected(socket, socket.getRemoteDevice(), socketType);
                        break;
                    // Not listening or already paired, so the extra socket is closed.
                    case BattleService.STATE_NONE:
                    case BattleService.STATE_CONNECTED:
                        // Either not ready or already connected. Terminate new socket.
                        try {
                            socket.close();
                        } catch (IOException e) {
                            Log.e(BattleService.TAG, "Could not close unwanted socket", e);
                        }
                        break;
                    }
                }
            }
        }
        
        Log.i(BattleService.TAG, "END mAcceptThread, socket Type: " + socketType);
    }

    /**
     * Closing the server socket makes a blocked accept() throw, which ends run().
     */
    public void cancel() {
        Log.d(BattleService.TAG, "Socket Type" + socketType + "cancel " + this);
        try {
            if (serverSocket != null) serverSocket.close();
        } catch (IOException e) {
            Log.e(BattleService.TAG, "Socket Type" + socketType + "close() of server failed", e);
        }
    }
}
