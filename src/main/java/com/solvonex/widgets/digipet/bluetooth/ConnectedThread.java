package com.solvonex.widgets.digipet.bluetooth;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This thread runs during a connection with a remote device.
 * It handles all incoming and outgoing transmissions.
 */
class ConnectedThread extends Thread {
	final BattleService service;

	/**
	 * If either stream cannot be opened, the error is only logged and that stream field stays
	 * null.
	 */
	public ConnectedThread(BattleService battleService, BluetoothSocket socket, String socketType) {
		service = battleService;
		Log.d("BluetoothBattleService", "create ConnectedThread: " + socketType);
        mmSocket = socket;
        // Temporaries let the final fields be assigned exactly once after the try, whether or not
        // it throws.
        InputStream tmpIn = null;
        OutputStream tmpOut = null;

        // Get the BluetoothSocket input and output streams
        try {
            tmpIn = socket.getInputStream();
            tmpOut = socket.getOutputStream();
        } catch (IOException e) {
            Log.e("BluetoothBattleService", "temp sockets not created", e);
        }

        mmInStream = tmpIn;
        mmOutStream = tmpOut;
    }
	
	private final InputStream mmInStream;
    private final OutputStream mmOutStream;
    private final BluetoothSocket mmSocket;

    public void run() {
        Log.i("BluetoothBattleService", "BEGIN mConnectedThread");
        // One buffer serves every read; each message gets its own copy, so the next read cannot
        // overwrite bytes the handler has not used yet.
        byte[] buffer = new byte[1024];
        int bytes;

        // Keep listening to the InputStream while connected
        while (true) {
            // Closing the socket in cancel() makes the blocked read throw, which ends this loop
            // and reports the lost connection.
            try {
                // Read from the InputStream
                bytes = mmInStream.read(buffer);

                // Send the obtained bytes to the handler
                this.service.handler.obtainMessage(BattleService.MESSAGE_READ, bytes, -1, buffer.clone())
                        .sendToTarget();
            } catch (IOException e) {
                Log.e("BluetoothBattleService", "disconnected", e);
                this.service.connectionLost();
                break;
            }
        }
    }

    /**
     * Write to the connected OutStream.
     *
     * @param buffer The bytes to write
     */
    public void write(byte[] buffer) {
        // The handler hears of the write only when it succeeded.
        try {
            mmOutStream.write(buffer);

            // Report the sent bytes to the handler
            this.service.handler.obtainMessage(BattleService.MESSAGE_WRITE, -1, -1, buffer)
                    .sendToTarget();
        } catch (IOException e) {
            Log.e("BluetoothBattleService", "Exception during write", e);
        }
    }

    public void cancel() {
        try {
            mmSocket.close();
        } catch (IOException e) {
            Log.e("BluetoothBattleService", "close() of connect socket failed", e);
        }
    }
}
