/*
 * Runs the battle screen on Robolectric's Bluetooth shadows. The screen is opened from a hatched
 * pet's widget and a device is picked through DeviceListActivity. From then on the test plays the
 * peer, reading what the app wrote to the connected socket and feeding colon-separated messages
 * such as INFO and BATTLE_REQUEST into it. Connecting and reading run on the app's own threads, so
 * the helpers poll with short sleeps before idling the main looper. tearDown stops the battle
 * service so none of its threads outlive the test.
 */
package com.solvonex.widgets.digipet.bluetooth;

import static com.solvonex.widgets.digipet.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.monsterapp.game.R;
import com.solvonex.widgets.digipet.database.PetDatabaseHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Collections;

/**
 * The Bluetooth battle on Robolectric's Bluetooth shadows, with the test as the peer on the
 * other end of the connected socket.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothBattleTest {
	/**
	 * The peer's address; connect registers it under the name Phone, which the status text then
	 * shows.
	 */
	private static final String PEER = "00:11:22:33:44:55";

	private int widgetId;
	private BluetoothBattle battle;
	/**
	 * The socket the app's connected thread uses, fetched by reflection in connect. The test reads
	 * and writes through its shadow streams.
	 */
	private BluetoothSocket socket;

	@After
	public void tearDown() throws Exception {
		// Stopped before the statics are reset, so the service's listening and connected threads
		// end with the test.
		if (battle != null && battle.battleService != null) battle.battleService.stop();
		resetStatics();
	}

	private static BluetoothAdapter adapter() {
		return BluetoothAdapter.getDefaultAdapter();
	}

	private static BluetoothDevice device(String address, String name) {
		// getRemoteDevice gives the shadowed device for the address, so the name set here is the
		// one lists and status texts show.
		BluetoothDevice device = adapter().getRemoteDevice(address);
		shadowOf(device).setName(name);
		return device;
	}

	/** A hatched pet's widget, its Bluetooth button (page 3) clicked: the screen it opens. */
	private void openFromWidget(boolean enabled) {
		// Set before the screen opens, because a disabled adapter makes the screen ask to turn
		// Bluetooth on.
		shadowOf(adapter()).setEnabled(enabled);
		widgetId = addHatchedPet(0, "Rex");
		tick(8);
		// Two taps on button a reach page 3, where button b starts the battle screen from the
		// application context.
		click(widgetId, R.id.button_a);
		click(widgetId, R.id.button_a);
		click(widgetId, R.id.button_b);
		Intent open = shadowOf(app()).getNextStartedActivity();
		battle = Robolectric.buildActivity(BluetoothBattle.class, open).setup().get();
	}

	/** Picks the peer in the device list and waits until the connection is made. */
	private void connect() throws Exception {
		Intent pick = new Intent().putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, PEER);
		device(PEER, "Phone");
		battle.scanButton.performClick();
		// The device list is not run here. Its request is answered directly with the peer's
		// address.
		shadowOf(battle).receiveResult(shadowOf(battle).getNextStartedActivityForResult().intent, Activity.RESULT_OK, pick);
		// The connection is made off the main thread. This polls every 10 ms, up to 200 times
		// (about two seconds), for STATE_CONNECTED.
		for (int i = 0; i < 200 && battle.battleService.getState() != BattleService.STATE_CONNECTED; i++) Thread.sleep(10);
		// connectedThread and mmSocket are private, so reflection reaches the socket the app
		// really uses.
		Field thread = BattleService.class.getDeclaredField("connectedThread");
		thread.setAccessible(true);
		Field sock = ConnectedThread.class.getDeclaredField("mmSocket");
		sock.setAccessible(true);
		socket = (BluetoothSocket) sock.get(thread.get(battle.battleService));
		idle();
	}

	/** What the app sent to the peer since the last read. */
	private String received() throws Exception {
		InputStream sink = shadowOf(socket).getOutputStreamSink();
		byte[] buffer = new byte[1024];
		// Reads only when bytes are waiting, so it never blocks and returns an empty string when
		// nothing was sent. One read takes at most 1024 bytes.
		int n = sink.available() > 0 ? sink.read(buffer) : 0;
		return new String(buffer, 0, n);
	}

	/** Sends a message from the peer and lets the app's threads and handler take it. */
	private void peerSends(String message) throws Exception {
		shadowOf(socket).getInputStreamFeeder().write(message.getBytes());
		shadowOf(socket).getInputStreamFeeder().flush();
		// Waits up to 500 × 10 ms for the reading thread to post to the main looper. Then idle
		// lets the handler update the screen.
		for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(10);
		idle();
	}

	@Test
	public void refusingBluetoothLeavesWithToast() {
		openFromWidget(false);
		Intent ask = shadowOf(battle).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
		// Cancelling the enable request makes the screen toast and finish.
		shadowOf(battle).receiveResult(ask, Activity.RESULT_CANCELED, null);
		assertEquals(app().getString(R.string.bt_not_enabled_leaving), ShadowToast.getTextOfLatestToast());
		assertTrue(battle.isFinishing());
	}

	@Test
	public void deviceListShowsPairedAndFoundDevicesAndReturnsPick() {
		openFromWidget(true);
		assertEquals("Rex", ((android.widget.TextView) battle.findViewById(R.id.textView_main_name)).getText().toString());
		assertEquals(4, battle.mainAnimation.getNumberOfFrames());
		// Before any connection the service is already listening.
		assertEquals(BattleService.STATE_LISTEN, battle.battleService.getState());
		battle.discoverButton.performClick();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, shadowOf(battle).getNextStartedActivity().getAction());

		shadowOf(adapter()).setBondedDevices(Collections.singleton(device("AA:BB:CC:DD:EE:FF", "Paired")));
		battle.scanButton.performClick();
		Intent list = shadowOf(battle).getNextStartedActivityForResult().intent;
		DeviceListActivity devices = Robolectric.buildActivity(DeviceListActivity.class, list).setup().get();
		ListView paired = (ListView) devices.findViewById(R.id.paired_devices);
		// A paired device's row is its name, a line break, and its address.
		assertEquals("Paired\nAA:BB:CC:DD:EE:FF", paired.getAdapter().getItem(0));

		// Scan starts discovery and hides its button. A found broadcast and then a finished
		// broadcast fill the new-devices list and set the title to select_device.
		devices.findViewById(R.id.button_scan).performClick();
		assertTrue(adapter().isDiscovering());
		assertEquals(View.GONE, devices.findViewById(R.id.button_scan).getVisibility());
		devices.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device(PEER, "Phone")));
		devices.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		idle();
		assertEquals(1, devices.newDevicesAdapter.getCount());
		assertEquals(devices.getString(R.string.select_device), devices.getTitle().toString());

		ListView found = (ListView) devices.findViewById(R.id.new_devices);
		// Clicking the found device ends the list with its address as the result.
		found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
		assertTrue(devices.isFinishing());
		assertEquals(PEER, shadowOf(devices).getResultIntent().getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
	}

	@Test
	public void discoveryWithNothingFoundSaysSo() {
		shadowOf(adapter()).setEnabled(true);
		DeviceListActivity devices = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		devices.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		idle();
		// With nothing found, the none_found text is the list's only row, and clicking it does not
		// finish the screen.
		assertEquals(devices.getString(R.string.none_found), devices.newDevicesAdapter.getItem(0));
		ListView found = (ListView) devices.findViewById(R.id.new_devices);
		found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
		assertFalse(devices.isFinishing());
	}

	@Test
	public void messagesArrivingBeforeTheHandlerRunsAreEachRead() throws Exception {
		openFromWidget(true);
		connect();
		InputStream in = socket.getInputStream();
		// Both messages are written before the main looper runs. After each write, the loop waits
		// until the reader thread has drained the input, so each message is read on its own.
		for (String message : new String[] { "BATTLE_REQUEST:true:false:true", "INFO:2100:5:Max" }) {
			shadowOf(socket).getInputStreamFeeder().write(message.getBytes());
			shadowOf(socket).getInputStreamFeeder().flush();
			for (int i = 0; i < 500 && in.available() > 0; i++) Thread.sleep(10);
		}
		ShadowPausedMessageQueue queue = Shadow.extract(Looper.getMainLooper().getQueue());
		// Waits until two messages sit in the main queue, one per read. Idling then shows the
		// request dialog and the enemy name.
		for (int i = 0; i < 500 && queue.internalGetSize() < 2; i++) Thread.sleep(10);
		idle();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Max", battle.enemyNameText.getText().toString());
	}

	@Test
	public void agreedBattleIsPlayedOnNextTick() throws Exception {
		openFromWidget(true);
		connect();
		assertEquals("Connected to Phone", battle.statusText.getText().toString());
		// On connect the app sends its own pet's INFO before anything else.
		assertEquals("INFO:1100:0:Rex", received());
		peerSends("INFO:2100:5:Max");
		assertEquals("Max", battle.enemyNameText.getText().toString());
		// A known enemy id gives an animated enemy image and enables the battle button.
		assertTrue(battle.enemyImage.getDrawable() instanceof AnimationDrawable);
		assertTrue(battle.battleButton.isEnabled());

		battle.battleButton.performClick();
		String[] request = received().split(":");
		assertEquals("BATTLE_REQUEST", request[0]);
		// The request carries the negation of each of the app's three rounds. The app wins when
		// most of its own rounds are true.
		for (int i = 0; i < 3; i++) assertEquals(!BluetoothBattle.battleRounds[i], Boolean.valueOf(request[i + 1]));
		boolean win = com.solvonex.widgets.digipet.data.PetUtils.isMajorityTrue(BluetoothBattle.battleRounds);
		// BATTLE_READY from the peer closes the screen and marks the battle accepted. The next
		// tick plays it: one battle, a win only if most rounds were true, scene 9, and the flag
		// cleared.
		peerSends("BATTLE_READY");
		assertTrue(battle.isFinishing());
		assertTrue(BluetoothBattle.battleAccepted);

		tick(1);
		assertFalse(BluetoothBattle.battleAccepted);
		assertEquals(1, PetDatabaseHelper.getInstance(app()).getPetByWidgetId(widgetId).getBattles());
		assertEquals(win ? 1 : 0, PetDatabaseHelper.getInstance(app()).getPetByWidgetId(widgetId).getWins());
		assertEquals(9, app().getOrLoadController(widgetId).getSceneType());
	}

	@Test
	public void peerRejectAndPeerRequestAreAnswered() throws Exception {
		openFromWidget(true);
		connect();
		received();
		peerSends("INFO:9999:5:Odd");
		// An unknown id such as 9999 shows lock_white instead of an animation.
		assertEquals(R.drawable.lock_white, shadowOf(battle.enemyImage.getDrawable()).getCreatedFromResId());
		battle.battleButton.performClick();
		received();
		// A reject clears the rounds and shows a toast.
		peerSends("BATTLE_REJECT");
		assertNull(BluetoothBattle.battleRounds);
		assertEquals(app().getString(R.string.toast_battle_reject), ShadowToast.getTextOfLatestToast());

		peerSends("BATTLE_REQUEST:true:false:true");
		// Answering the peer's request with the negative button sends BATTLE_REJECT. The positive
		// button sends BATTLE_READY, keeps the peer's rounds exactly as sent, and closes the
		// screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("BATTLE_REJECT", received());
		assertFalse(BluetoothBattle.battleAccepted);

		peerSends("BATTLE_REQUEST:true:false:true");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("BATTLE_READY", received());
		assertTrue(BluetoothBattle.battleAccepted);
		assertArrayEquals(new boolean[] { true, false, true }, BluetoothBattle.battleRounds);
		assertTrue(battle.isFinishing());
	}
}
