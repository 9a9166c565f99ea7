package com.solvonex.widgets.digipet.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

/**
 * Returns the tapped row's device address as the result of DeviceListActivity.
 */
class DeviceClickListener implements AdapterView.OnItemClickListener {
	final DeviceListActivity activity;

	DeviceClickListener(DeviceListActivity deviceListActivity) {
		activity = deviceListActivity;
	}

	@Override
	public void onItemClick(AdapterView av, View v, int position, long id) {
        // Cancel discovery before returning the selected device
        activity.bluetoothAdapter.cancelDiscovery();

        // Get the device MAC address, which is the last 17 chars in the View
        String info = ((TextView) v).getText().toString();
        // A MAC address is six two-digit hex pairs joined by five colons, 6*2+5 = 17 characters;
        // DiscoveryReceiver puts it last on each row.
        String address = info.substring(Math.max(0, info.length() - 17));
        // The "none found" row holds no address, so a tap on it picks nothing.
        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            return;
        }

        // Create the result Intent and include the MAC address
        Intent intent = new Intent();
        intent.putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, address);

        // Set result and finish this Activity
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
