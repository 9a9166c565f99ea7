/*
 * Lets the user pick a Bluetooth device. Paired devices are read once in onCreate. A
 * DiscoveryReceiver built with this activity hears found-device and discovery-finished broadcasts,
 * and newDevicesAdapter starts empty. The adapters are package-visible for the helper classes
 * built with this activity, and both lists share DeviceClickListener. The receiver is registered
 * in onCreate and unregistered in onDestroy, which also stops any discovery still running.
 */
package com.solvonex.widgets.digipet.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.monsterapp.game.R;

/**
 * Lists paired and discovered devices. A tapped row returns its address as
 * EXTRA_DEVICE_ADDRESS.
 */
public class DeviceListActivity extends Activity {
	public static String EXTRA_DEVICE_ADDRESS = "device_address";

	/**
	 * Set in onCreate after the receiver is registered, so onDestroy checks it for null.
	 */
	BluetoothAdapter bluetoothAdapter;
	ArrayAdapter<String> newDevicesAdapter;
	private DiscoveryReceiver receiver;

	/**
	 * Shows the progress and title, and restarts discovery.
	 */
	void startDiscovery() {
		setProgressBarIndeterminateVisibility(true);
		setTitle(R.string.scanning);
		// A scan already running is cancelled first, so each call begins a fresh discovery.
		if (bluetoothAdapter.isDiscovering()) {
			bluetoothAdapter.cancelDiscovery();
		}
		bluetoothAdapter.startDiscovery();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.device_list);
		// Backing out leaves no address.
		setResult(Activity.RESULT_CANCELED);

		findViewById(R.id.button_scan).setOnClickListener(new ScanButtonListener(this));

		// Paired and discovered devices live in separate adapters; each row is the device name and
		// its address, split by a newline.
		ArrayAdapter<String> pairedDevicesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		newDevicesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);

		ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
		pairedListView.setAdapter(pairedDevicesAdapter);
		pairedListView.setOnItemClickListener(new DeviceClickListener(this));
		ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
		newDevicesListView.setAdapter(newDevicesAdapter);
		newDevicesListView.setOnItemClickListener(new DeviceClickListener(this));

		// Registered here and unregistered in onDestroy, so the pair stays balanced over the
		// activity's life.
		receiver = new DiscoveryReceiver(this);
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(receiver, filter);

		// Bonded devices are read only once, so a pairing made later shows only after the screen
		// is reopened.
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
			pairedDevicesAdapter.add(device.getName() + "\n" + device.getAddress());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// getDefaultAdapter returns null where there is no Bluetooth adapter. Discovery is
		// cancelled only when an adapter was obtained, so a scan does not outlive the screen.
		if (bluetoothAdapter != null) {
			bluetoothAdapter.cancelDiscovery();
		}
		unregisterReceiver(receiver);
	}
}
