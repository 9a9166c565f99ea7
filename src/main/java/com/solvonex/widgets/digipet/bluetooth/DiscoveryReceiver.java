package com.solvonex.widgets.digipet.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.monsterapp.game.R;

/**
 * The BroadcastReceiver that listens for discovered devices and
 * changes the title when discovery is finished.
 */
class DiscoveryReceiver extends BroadcastReceiver {
	final DeviceListActivity activity;

	DiscoveryReceiver(DeviceListActivity deviceListActivity) {
		activity = deviceListActivity;
	}

	/**
	 * Actions other than found and finished are ignored.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // When discovery finds a device
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            // Get the BluetoothDevice object from the Intent
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Skip devices that are already paired
            if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                // Rows are name, newline, address; the address must stay last because
                // DeviceClickListener takes the final 17 characters.
                activity.newDevicesAdapter.add(device.getName() + "\n" + device.getAddress());
            }
        // When discovery is finished, change the Activity title
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            // Discovery is over: the progress spinner is hidden and the title restored.
            activity.setProgressBarIndeterminateVisibility(false);
            activity.setTitle(R.string.select_device);
            // The placeholder row appears only when discovery added no unpaired device.
            if (activity.newDevicesAdapter.getCount() == 0) {
                String noDevices = activity.getResources().getText(R.string.none_found).toString();
                activity.newDevicesAdapter.add(noDevices);
            }
        }
    }
}
