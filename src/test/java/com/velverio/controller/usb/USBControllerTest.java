/*
 * Runs USBController against DeviceSim's USB shadow, on a device built with the same vendor and
 * product ids the controller looks for. Once permission is granted, the controller claims the data
 * interface and sends SET_LINE_CODING for 9600 8N1. It writes what send() is given and reports
 * each byte read through the reader callback. Log rows land in DB. Without a device the handler
 * hears "not found"; without permission nothing is claimed until the permission broadcast arrives.
 * Every controller created is stopped after the test, so its threads don't outlive it.
 */
package com.velverio.controller.usb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.velverio.controller.DeviceSim;
import com.velverio.controller.helper.DB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSim.Usb.class)
public class USBControllerTest {

    /**
     * Must equal the ids DeviceSim.usbDevice gets in start(), or the controller would report the
     * device as not found.
     */
    private static final int VID = 0x2341, PID = 0x0043;
    /**
     * Synchronized because the handler and reader callbacks run on the controller's threads while
     * the test reads the list.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<>());
    private UsbManager usb;
    private UsbDevice device;
    /**
     * Each controller is kept so stop() can end its threads after the test.
     */
    private final List<USBController> started = new ArrayList<>();

    @Before
    public void start() {
        DeviceSim.freshStart();
        usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        device = DeviceSim.usbDevice(VID, PID);
    }

    @After
    public void stop() {
        for (USBController controller : started) {
            controller.stop();
        }
    }

    private USBController controller() {
        // A fresh Activity serves as the context and caller for each controller.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        USBController controller = new USBController(caller, new IUsbConnectionHandler() {
            @Override
            public void onErrorLooperRunningAlready() {
                heard.add("looper running");
            }

            @Override
            public void onDeviceNotFound() {
                heard.add("not found");
            }

            @Override
            public void onUsbStopped() {
                heard.add("stopped");
            }
        }, VID, PID, s -> heard.add("read " + s));
        started.add(controller);
        return controller;
    }

    private static List<String> log() {
        DB db = new DB(RuntimeEnvironment.getApplication()).open();
        List<String> rows = new ArrayList<>();
        try (Cursor c = db.getLogData()) {
            while (c.moveToNext()) {
                // Column 1 then column 0, so a row comes out like "Device: Endpoint In".
                rows.add(c.getString(1) + ": " + c.getString(0));
            }
        }
        db.close();
        return rows;
    }

    @Test
    public void opensTheDeviceSendsAndReads() throws Exception {
        shadowOf(usb).addOrUpdateUsbDevice(device, true);
        USBController controller = controller();
        // Only interface 1, the bulk data interface, is claimed; the control interface 0 is not.
        assertEquals(Collections.singletonList(1), DeviceSim.Usb.claimed);
        // the sender thread may not wait yet when the first send() comes
        DeviceSim.waitFor("the byte sent", () -> {
            // The send is repeated on each poll until the device has the byte, so an early call
            // that finds no waiting sender does not fail the test.
            controller.send(new byte[]{'S'});
            return DeviceSim.Usb.received().startsWith("S");
        });
        // 9600 baud, 1 stop bit, no parity, 8 data bits
        assertArrayEquals(new byte[]{(byte) 0x80, 0x25, 0, 0, 0, 0, 8}, DeviceSim.Usb.lineCodings.get(0));
        DeviceSim.Usb.sends("hi");
        // 'h' is 104 and 'i' is 105, so seeing 105 means both bytes were read; the next line
        // checks that they were reported in order.
        DeviceSim.waitFor("the bytes read", () -> heard.contains("read 105"));
        assertEquals("read 104", heard.get(0));
        List<String> log = log();
        // "data-length/read: 2" shows both bytes of "hi" came in one bulk read.
        assertTrue(log.toString(), log.containsAll(List.of("Permission: Granted Permission : " + device.getDeviceName(),
                "Device: Endpoint In", "Device: Endpoint Out", "USB: data-length/read: 2")));
    }

    @Test
    public void sendWritesAllItIsGivenAndStopWritesNothing() throws Exception {
        shadowOf(usb).addOrUpdateUsbDevice(device, true);
        USBController controller = controller();
        // Reads the private sender thread by reflection and waits until it is idle, so the first
        // send is not missed.
        Thread sender = ReflectionHelpers.getField(controller, "mUsbThread");
        DeviceSim.waitFor("the sender to wait", () -> sender.getState() == Thread.State.WAITING);
        controller.send("GO".getBytes());
        // The test waits for the sender to be idle again, so any extra write would already have
        // shown up.
        DeviceSim.waitFor("GO sent", () -> DeviceSim.Usb.received().equals("GO") && sender.getState() == Thread.State.WAITING);
        // the device keeps sending while the caller stops
        Thread stopping = new Thread(controller::stop);
        stopping.start();
        for (int i = 0; i < 200 && stopping.isAlive(); i++) {
            DeviceSim.Usb.sends("x");
            Thread.sleep(10);
        }
        assertFalse("stop() still waits", stopping.isAlive());
        // Stopping wrote nothing beyond GO.
        assertEquals("GO", DeviceSim.Usb.received());
    }

    @Test
    public void noSuchDeviceAndNoPermissionYet() {
        // No device is listed, so only "not found" is heard and only one log row is written.
        controller();
        assertEquals(List.of("not found"), heard);
        assertEquals(List.of("Device: Device Not Found"), log());

        heard.clear();
        // The device is listed without permission; the controller asks for it, calls no handler
        // method and claims no interface.
        shadowOf(usb).addOrUpdateUsbDevice(device, false);
        controller();
        assertEquals(List.of(), heard);
        assertTrue(log().contains("Permission: Asking Permission"));
        assertTrue(DeviceSim.Usb.claimed.isEmpty());

        shadowOf(usb).addOrUpdateUsbDevice(device, true);
        // Grants permission, then delivers the broadcast the system would send; idling the main
        // looper runs the receiver, which opens the device and claims interface 1.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(USBController.ACTION_USB_PERMISSION)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true).putExtra(UsbManager.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(1), DeviceSim.Usb.claimed);
    }
}
