/*
 * Drives the BTconnection screen against DeviceSim's fake RFCOMM socket and fake ACL broadcasts.
 * The tests cover picking a bonded device and connecting, the "No devices" and Bluetooth-refused
 * paths, and moving between Connect and Disconnect. The helpers check that ACL events from another
 * device never change the label or close the disconnect spinner, and that a new link works again
 * after the link screen or a downstream activity was left and rebuilt.
 */
package com.velverio.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSim.Rfcomm.class)
public class BTconnectionTest {

    @Before
    public void start() {
        // Each test starts with the simulator cleared, so socket, address and uuid read below come
        // from this test only.
        DeviceSim.freshStart();
    }

    @Test
    public void connectsToTheChosenDeviceAndOpensTheController() throws Exception {
        // Two bonded devices, each given as name@address.
        DeviceSim.bluetoothOn("Pulse Band@00:11:22:33:44:55", "Robot Car@66:77:88:99:AA:BB");
        BTconnection screen = Robolectric.buildActivity(BTconnection.class).setup().get();
        Spinner devices = screen.findViewById(R.id.spinner);
        // Index 1 picks the second device, Robot Car.
        DeviceSim.choose(devices, 1);
        String chosen = devices.getSelectedItem().toString();

        screen.findViewById(R.id.connect_cv).performClick();
        DeviceSim.waitFor("the RFCOMM link", () -> DeviceSim.Rfcomm.socket != null && DeviceSim.Rfcomm.socket.isConnected());
        // The spinner item ends with a newline and the address, which must be the address the
        // socket was opened for.
        assertTrue(chosen.endsWith("\n" + DeviceSim.Rfcomm.address));
        assertEquals(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"), DeviceSim.Rfcomm.uuid);

        TextView label = screen.findViewById(R.id.connect);
        View startCard = screen.findViewById(R.id.protractorView);
        // The start card stays hidden until the ACL connect broadcast arrives, not merely when the
        // socket connects.
        assertEquals(View.GONE, startCard.getVisibility());
        DeviceSim.acl(BluetoothDevice.ACTION_ACL_CONNECTED);
        assertEquals("Disconnect", label.getText().toString());
        assertEquals(View.VISIBLE, startCard.getVisibility());
        startCard.performClick();
        assertEquals(ControllerActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noBondedDevicesAndBluetoothRefused() {
        // Bluetooth is on but nothing is bonded, so the screen shows "No devices", and Connect
        // then opens no socket.
        DeviceSim.bluetoothOn();
        BTconnection screen = Robolectric.buildActivity(BTconnection.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("No devices", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        screen.findViewById(R.id.connect_cv).performClick();
        assertNull(DeviceSim.Rfcomm.socket);

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        screen = Robolectric.buildActivity(BTconnection.class).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        // Refusing the enable request closes the screen.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(screen.isFinishing());
    }

    /** Connects, visits the start card's screen and comes back, disconnects, then connects again. */
    private static void disconnectAndConnectAgainAfterVisiting(boolean chat, Class<? extends Activity> start) throws Exception {
        // linkUp returns the linked screen. The chat flag decides which activity the start card
        // launches, ChatActivity or ControllerActivity, as the two callers show.
        ActivityController<BTconnection> screen = DeviceSim.linkUp(chat);
        screen.get().findViewById(R.id.protractorView).performClick();
        screen.pause();
        // The started activity is built from the real launch intent and run from creation through
        // destruction, so anything it does on the way out is exercised before the link screen
        // resumes.
        Robolectric.buildActivity(start, shadowOf(screen.get()).getNextStartedActivity()).setup().pause().stop().destroy();
        screen.resume();
        disconnectAndConnectAgain(screen.get());
    }

    /** A headset comes and goes; Disconnect, its spinner on this screen, then Connect links again. */
    private static void disconnectAndConnectAgain(BTconnection screen) throws Exception {
        TextView label = screen.findViewById(R.id.connect);
        // A disconnect from another device must leave the label and start card unchanged.
        DeviceSim.aclOther(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        assertEquals("Disconnect", label.getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.protractorView).getVisibility());
        screen.findViewById(R.id.connect_cv).performClick();
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        // The spinner must be built on this screen's context, not on an earlier instance's.
        assertSame(screen, ((ContextWrapper) spinner.getContext()).getBaseContext());
        DeviceSim.aclOther(BluetoothDevice.ACTION_ACL_CONNECTED);
        // Only this device's ACL disconnect may close the spinner, so another device connecting
        // leaves it showing.
        assertTrue(spinner.isShowing());
        DeviceSim.acl(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        assertFalse(spinner.isShowing());
        assertEquals("Connect", label.getText().toString());

        ShadowBluetoothDevice.reset(); // a new socket for the new link
        // Clearing the recorded socket makes the wait below see only a socket created by the new
        // Connect.
        DeviceSim.Rfcomm.socket = null;
        screen.findViewById(R.id.connect_cv).performClick();
        DeviceSim.waitFor("the new RFCOMM link", () -> DeviceSim.Rfcomm.socket != null && DeviceSim.Rfcomm.socket.isConnected());
        DeviceSim.acl(BluetoothDevice.ACTION_ACL_CONNECTED);
        assertEquals("Disconnect", label.getText().toString());
    }

    @Test
    public void disconnectAfterTheRemoteEndsTheSpinnerAndConnectLinksAgain() throws Exception {
        disconnectAndConnectAgainAfterVisiting(false, ControllerActivity.class);
    }

    @Test
    public void disconnectAfterTheTerminalEndsTheSpinnerAndConnectLinksAgain() throws Exception {
        disconnectAndConnectAgainAfterVisiting(true, ChatActivity.class);
    }

    @Test
    public void disconnectOnAReopenedScreenEndsTheEarlierLinkAndTheNewLinkCarriesTheChat() throws Exception {
        ActivityController<BTconnection> first = DeviceSim.linkUp(true);
        DeviceSim.back(first);
        // A new screen built with the first one's intent still shows Disconnect, so the link
        // outlives the screen that made it.
        BTconnection screen = Robolectric.buildActivity(BTconnection.class, first.get().getIntent()).setup().get();
        assertEquals("Disconnect", ((TextView) screen.findViewById(R.id.connect)).getText().toString());
        disconnectAndConnectAgain(screen);

        screen.findViewById(R.id.protractorView).performClick();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        ((EditText) chat.findViewById(R.id.chat_message)).setText("hello");
        chat.findViewById(R.id.chat_message_send).performClick();
        // The chat text must reach the device over the link made after the disconnect.
        assertEquals("hello", DeviceSim.deviceReceived());
    }
}
