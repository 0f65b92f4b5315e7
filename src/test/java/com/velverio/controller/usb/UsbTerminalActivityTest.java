/*
 * Drives UsbTerminalActivity under Robolectric against DeviceSim's USB shadow. The test first
 * sends with no device attached and expects the not-connected snackbar. It then adds a device with
 * permission, connects, and checks the default 9600 baud and one message round trip. Finally it
 * changes baud rate and parity through the spinners and checks that a second round trip still
 * works. Fields set in the test are read by the helpers and by the @After teardown.
 */
package com.velverio.controller.usb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velverio.controller.DeviceSim;
import com.velverio.controller.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Installing DeviceSim.Usb as a shadow sends the activity's Android USB calls to it, so it can
 * report the baud rate, the line codings and the received bytes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSim.Usb.class)
public class UsbTerminalActivityTest {

    private ActivityController<UsbTerminalActivity> screen;
    private UsbTerminalActivity terminal;

    @Before
    public void start() {
        DeviceSim.freshStart();
    }

    @After
    public void leave() {
        // Runs after each test and needs screen to be set; a test that never builds the activity
        // makes this throw NullPointerException.
        screen.pause().stop().destroy();
    }

    private String snackbar() throws InterruptedException {
        int id = com.google.android.material.R.id.snackbar_text;
        // The snackbar view may not exist yet right after the click, so this polls until its text
        // view is found before reading it.
        DeviceSim.waitFor("the snackbar", () -> terminal.findViewById(id) != null);
        return ((TextView) terminal.findViewById(id)).getText().toString();
    }

    /**
     * rows is the total number of chat rows after this exchange, so the sent line sits at rows - 2
     * and the reply at rows - 1 (first exchange: 2 gives children 0 and 1; second: 4 gives 2 and
     * 3).
     */
    private void exchange(String line, String reply, int rows) throws InterruptedException {
        ((EditText) terminal.findViewById(R.id.chat_message)).setText(line);
        terminal.findViewById(R.id.chat_message_send).performClick();
        DeviceSim.Usb.sends(reply);
        RecyclerView list = terminal.findViewById(R.id.recycler_view_chat);
        // Both counts are checked because the adapter can report the rows before they are laid out
        // as children, and getChildAt would then miss them.
        DeviceSim.waitFor("the reply", () -> list.getAdapter().getItemCount() == rows && list.getChildCount() == rows);
        assertEquals(line, ((TextView) list.getChildAt(rows - 2).findViewById(R.id.item_chat_sent)).getText().toString());
        assertEquals(reply, ((TextView) list.getChildAt(rows - 1).findViewById(R.id.item_chat_received)).getText().toString());
    }

    @Test
    public void connectsSendsReceivesAndKeepsTheLinkAcrossABaudRateChange() throws Exception {
        screen = Robolectric.buildActivity(UsbTerminalActivity.class).setup();
        terminal = screen.get();
        terminal.findViewById(R.id.chat_message_send).performClick();
        assertEquals("Oops seems usb is not connected", snackbar());

        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        // The true argument grants permission for the simulated device, so connect can open it.
        shadowOf(usb).addOrUpdateUsbDevice(DeviceSim.usbDevice(0x2341, 0x0043), true);
        terminal.findViewById(R.id.usb_connect).performClick();
        assertEquals("Connected", ((TextView) terminal.findViewById(R.id.usb_connections)).getText().toString());
        assertEquals(9600, DeviceSim.Usb.baudRate());
        exchange("hello", "hi usb", 2);
        assertEquals("hello", DeviceSim.Usb.received());

        // Spinner position 5 is expected to select 115200 baud.
        DeviceSim.choose(terminal.findViewById(R.id.usb_bit_baud_rate), 5);
        assertEquals(115200, DeviceSim.Usb.baudRate());
        DeviceSim.choose(terminal.findViewById(R.id.usb_bit_parity), 2);
        // The last line coding sent is taken; byte 5 of a CDC line coding is the parity, and the
        // baud rate must still read 115200 after the parity change.
        byte[] coding = DeviceSim.Usb.lineCodings.get(DeviceSim.Usb.lineCodings.size() - 1);
        assertEquals(115200, DeviceSim.Usb.baudRate());
        assertEquals(2, coding[5]);
        exchange("again", "ok", 4);
        // received() holds both sends in order, showing the same link carried data after both
        // line-coding changes.
        assertEquals("helloagain", DeviceSim.Usb.received());
    }
}
