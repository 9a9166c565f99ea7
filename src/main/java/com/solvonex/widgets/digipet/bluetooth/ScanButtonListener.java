/*
 * Starts device discovery on the host activity when the scan button is tapped, then hides that
 * button.
 */
package com.solvonex.widgets.digipet.bluetooth;

import android.view.View;

class ScanButtonListener implements View.OnClickListener {
	final DeviceListActivity activity;

	ScanButtonListener(DeviceListActivity deviceListActivity) {
		this.activity = deviceListActivity;
	}

	@Override
    public void onClick(View v) {
        activity.startDiscovery();
        v.setVisibility(View.GONE);
    }
}
