package com.solvonex.widgets.digipet.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;

/**
 * This thread runs while attempting to make an outgoing connection with a device. It runs straight through;
 * the connection either succeeds or fails.
 */
class ConnectThread extends Thread {
    final BattleService service;
	private final BluetoothSocket socket;
    private final BluetoothDevice device;
    private String socketType;

    @SuppressLint("NewApi")
	public ConnectThread(BattleService battleService, BluetoothDevice device, boolean secure) {
    	service = battleService;
        this.device = device;
        BluetoothSocket tmp = null;
        socketType = secure ? "Secure" : "Insecure";

        // Get a BluetoothSocket for a connection with the given BluetoothDevice
        try {
            if (secure) {
                tmp = device.createRfcommSocketToServiceRecord(BattleService.SECURE_UUID);
            } else {
                tmp = device.createInsecureRfcommSocketToServiceRecord(BattleService.INSECURE_UUID);
            }
        } catch (IOException e) {
            Log.e(BattleService.TAG, "Socket Type: " + socketType + "create() failed", e);
        }
        socket = tmp;
    }

    /**
     * Runs once. On success it hands the socket to the service; on failure it returns to
     * listening.
     */
    public void run() {
        Log.i(BattleService.TAG, "BEGIN mConnectThread SocketType:" + socketType);
        setName("ConnectThread" + socketType);

        // Always cancel discovery because it will slow down a connection
        service.bluetoothAdapter.cancelDiscovery();

        // A socket that could not be created fails like a connect that fails.
        if (socket == null) {
            service.connectionFailed();
            return;
        }

        // Make a connection to the BluetoothSocket
        try {
            // This is a blocking call and will only return on a successful connection or an exception
            socket.connect();
        } catch (IOException e) {
            // Close the socket
            try {
                // A failed connect closes the socket, and connectionFailed() restarts listening.
                socket.close();
            } catch (IOException e2) {
                Log.e(BattleService.TAG, "unable to close() " + socketType + " socket during connection failure", e2);
            }
            service.connectionFailed();
            return;
        }

        // Reset the ConnectThread because we're done
        synchronized (service) {
        	// Cleared under the lock so that connected() does not cancel this thread and close the
        	// socket it is about to receive.
        	service.connectThread = null;
        }

        // Start the connected thread
        service.connected(socket, device, socketType);
    }

    /**
     * Closing the socket makes a pending connect() throw, and that path reaches
     * connectionFailed().
     */
    public void cancel() {
        try {
            if (socket != null) socket.close();
        } catch (IOException e) {
            Log.e(BattleService.TAG, "close() of connect " + socketType + " socket failed", e);
        }
    }
}
