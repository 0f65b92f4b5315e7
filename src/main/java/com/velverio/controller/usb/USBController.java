/*
 * Finds a USB device with the configured vendor and product IDs, gets permission for it, and runs
 * serial-style transfers over its bulk endpoints. The constructor enumerates devices at once.
 * Without permission it registers a broadcast receiver and asks the UsbManager, whose reply
 * reaches PermissionReceiver and, if granted, startHandler; with permission it calls startHandler
 * directly. startHandler opens and claims interface 1, picks its bulk IN and OUT endpoints, and
 * starts a writer thread that sends what send() stored each time sSendLock is notified, plus a
 * reader thread that polls the IN endpoint and hands bytes to the IUsbListener. stop() sets a
 * volatile flag, wakes the writer, joins both threads and closes the connection.
 */
package com.velverio.controller.usb;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.velverio.controller.helper.DBUtils;

import java.util.HashMap;
import java.util.Iterator;

public class USBController {
    /**
     * The PendingIntent sent with the permission request and the IntentFilter of the receiver both
     * use this action string, so the system's reply is routed back to PermissionReceiver.
     */
    protected static final String ACTION_USB_PERMISSION = "com.velverio.controller.USB";
    /**
     * Empty arrays serve only as monitors: the writer thread waits on sSendLock, send() and stop()
     * notify it, and startHandler notifies sReadLock when it finds an IN endpoint.
     */
    private static final Object[] sSendLock = new Object[0];
    private static final Object[] sReadLock = new Object[0];
    public static final String TAG = "USBController";
    private final Context mApplicationContext;
    private final IUsbConnectionHandler mConnectionHandler;
    private final int PID;
    private final int VID;
    private final UsbManager mUsbManager;
    /**
     * startHandler sets the connection and endpoints, and both worker threads read them; the
     * reader skips its transfers while conn or epIN is null.
     */
    private UsbDeviceConnection conn;
    private UsbEndpoint epIN;
    private UsbEndpoint epOUT = null;
    /**
     * The flag is volatile so that a value set by stop() on the caller's thread is seen by both
     * loops.
     */
    private volatile boolean mStop = false;
    private UsbRunnable mLoop;
    private Thread mUsbThread;
    private UsbReadable mReadLoop;
    private Thread mUsbReadThread;
    private IUsbListener mUsbListner;
    /**
     * Receiver for the permission reply that is registered in init; the listener given here only
     * logs a denial, so a refused request is not asked again.
     */
    private BroadcastReceiver mPermissionReceiver = new PermissionReceiver(new USBController.IPermissionListener() {
        @Override
        public void onPermissionDenied(UsbDevice device) {
            DBUtils.AddLogData(mApplicationContext, "Permission", "No Permission");
            logDebug("Permission denied on " + device.getDeviceId());
        }
    });


    /**
     * Keeps the application context rather than the activity for the receiver and system service
     * calls. It stores the IDs to match and then calls init(), so enumeration, and possibly the
     * thread start, happen inside the constructor.
     */
    public USBController(Activity activity, IUsbConnectionHandler connectionHandler, int VID, int PID, IUsbListener iUsbListener) {
        this.mApplicationContext = activity.getApplicationContext();
        this.mConnectionHandler = connectionHandler;
        this.mUsbManager = (UsbManager) mApplicationContext.getSystemService(Context.USB_SERVICE);
        this.VID = VID;
        this.PID = PID;
        this.mUsbListner = iUsbListener;
        init();
    }

    private void init() {
        // enumerate calls this listener when the matching device lacks permission. It registers
        // mPermissionReceiver before calling requestPermission, so a receiver is in place when the
        // reply broadcast arrives.
        enumerate(new USBController.IPermissionListener() {
            @Override
            public void onPermissionDenied(UsbDevice d) {
                final UsbManager usbman = (UsbManager) mApplicationContext.getSystemService(Context.USB_SERVICE);
                final PendingIntent pi = PendingIntent.getBroadcast(mApplicationContext, 0,
                        new Intent(ACTION_USB_PERMISSION), 0);
                mApplicationContext.registerReceiver(mPermissionReceiver, new IntentFilter(
                        ACTION_USB_PERMISSION));
                usbman.requestPermission(d, pi);
            }
        });
    }

    /**
     * The flag is set before the notify so the woken writer sees it and leaves its loop. join then
     * waits for both threads before the fields are nulled and the connection closed. The reader
     * notices the flag only after its current bulkTransfer returns, which takes at most 500 ms
     * when no data comes.
     */
    public void stop() {
        mStop = true;
        synchronized (sSendLock) {
            sSendLock.notify();
        }
        try {
            if (mUsbThread != null) {
                mUsbThread.join();
            }
            if (mUsbReadThread != null) {
                mUsbReadThread.join();
            }
        } catch (InterruptedException e) {
            logError(e);
        }
        // Clearing the flag after the joins lets a later startHandler run fresh loops.
        mStop = false;
        mLoop = null;
        mUsbThread = null;
        mReadLoop = null;
        mUsbReadThread = null;
        if (conn != null) {
            conn.close();
        }

        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // for example when permission was already held at enumeration or onReceive has already
        // unregistered it; that case is caught here.
        try {
            mApplicationContext.unregisterReceiver(mPermissionReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the device and claims interface index 1 with force set. If the claim fails it closes
     * the connection and returns without starting any thread.
     */
    private void startHandler(UsbDevice d) {
        conn = mUsbManager.openDevice(d);
        UsbInterface usbIf = d.getInterface(1);
        boolean forceClaim = true;
        if (!conn.claimInterface(usbIf, forceClaim)) {
            conn.close();
            return;
        }

        // The endpoints are cleared before the scan so none from an earlier device remain. Each
        // bulk endpoint on interface 1 that points IN goes to epIN and any other goes to epOUT;
        // when one direction has several, the last one wins.
        epIN = null;
        epOUT = null;
        UsbInterface usbIface = d.getInterface(1);
        for (int i = 0; i < usbIface.getEndpointCount(); i++) {
            if (usbIface.getEndpoint(i).getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (usbIface.getEndpoint(i).getDirection() == UsbConstants.USB_DIR_IN) {
                    DBUtils.AddLogData(mApplicationContext, "Device", "Endpoint In");
                    epIN = usbIface.getEndpoint(i);
                    synchronized (sReadLock) {
                        sReadLock.notify();
                    }
                } else {
                    DBUtils.AddLogData(mApplicationContext, "Device", "Endpoint Out");
                    epOUT = usbIface.getEndpoint(i);
                }
            }
        }

        // Threads start unless both loops are still recorded; stop() nulls them, so a new pair can
        // start afterwards.
        if (mLoop != null && mReadLoop != null) {
            mConnectionHandler.onErrorLooperRunningAlready();
            return;
        }

        mLoop = new USBController.UsbRunnable(d);
        mUsbThread = new Thread(mLoop);
        mUsbThread.start();

        mReadLoop = new USBController.UsbReadable();
        mUsbReadThread = new Thread(mReadLoop);
        mUsbReadThread.start();
    }

    /**
     * Hand-off buffer from send() to the writer thread: each send replaces the previous array, and
     * the writer transfers whatever is stored when it wakes.
     */
    private byte[] mData;

    /**
     * Stores the bytes and wakes the writer; by Java monitor rules the notify reaches the writer
     * only if it is already waiting on sSendLock.
     */
    public void send(byte b[]) {
        mData = b;
        synchronized (sSendLock) {
            sSendLock.notify();
        }
    }

    /**
     * Walks the UsbManager device list and acts on the first device whose vendor and product IDs
     * both match. Without permission it hands the device to the listener, and with permission it
     * starts the handler; either way it returns. onDeviceNotFound is reported only when no device
     * matches.
     */
    private void enumerate(USBController.IPermissionListener listener) {
        logDebug("enumerating");
        HashMap<String, UsbDevice> devlist = mUsbManager.getDeviceList();
        Iterator<UsbDevice> deviter = devlist.values().iterator();
        while (deviter.hasNext()) {
            UsbDevice d = deviter.next();
            // %04X prints each ID as at least four upper-case hex digits; for example, a vendor ID
            // of 6790 logs as 1A86.
            logDebug("Found device: " + String.format("VID %04X PID %04X", d.getVendorId(), d.getProductId()));
            if ((d.getVendorId() == VID) && (d.getProductId() == PID)) {
                logDebug("Device under: " + d.getDeviceName());
                if (!mUsbManager.hasPermission(d)) {
                    DBUtils.AddLogData(mApplicationContext, "Permission", "Asking Permission");
                    listener.onPermissionDenied(d);
                    return;
                } else {
                    DBUtils.AddLogData(mApplicationContext, "Permission", "Granted Permission : " + d.getDeviceName());
                    startHandler(d);
                    return;
                }
            }
        }
        DBUtils.AddLogData(mApplicationContext, "Device", "Device Not Found");
        mConnectionHandler.onDeviceNotFound();
    }

    /**
     * Wraps the message in ">==<" markers under TAG; o.toString() needs a non-null argument.
     */
    private void logDebug(Object o) {
        Log.d(TAG, ">==< " + o.toString() + " >==<");
    }

    private void logError(Object o) {
        Log.e(TAG, ">==< " + o.toString() + " >==<");
    }

    /**
     * Writer thread: it sends two control transfers to set up the line, then writes mData to epOUT
     * each time it wakes, until stop is set.
     */
    private class UsbRunnable implements Runnable {
        private final UsbDevice mDevice;

        UsbRunnable(UsbDevice d) {
            mDevice = d;
        }

        @Override
        public void run() {
            conn.controlTransfer(0x21, 34, 0, 0, null, 0, 0);
            // line coding: 9600 baud (little-endian), 1 stop bit, no parity, 8 data bits
            conn.controlTransfer(0x21, 32, 0, 0, new byte[]{(byte) 0x80, 0x25, 0, 0, 0, 0, 8}, 7, 0);
            try {
                // Each pass blocks until send() or stop() notifies. The stop flag is checked after
                // waking and before the transfer, so a wake from stop() writes nothing. A timeout
                // of 0 makes bulkTransfer wait with no limit.
                do {
                    synchronized (sSendLock) {
                        try {
                            sSendLock.wait();
                        } catch (InterruptedException e) {
                            // An interrupt during the wait ends the thread only while stopping.
                            // Otherwise it is printed, and the pass goes on to write the current
                            // mData.
                            if (mStop) {
                                mConnectionHandler.onUsbStopped();
                                return;
                            } else {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (mStop) break;
                    conn.bulkTransfer(epOUT, mData, mData.length, 0);
                } while (!mStop);
                // A normal exit and any exception both report onUsbStopped to the handler.
                mConnectionHandler.onUsbStopped();
            } catch (Exception e) {
                e.printStackTrace();
                mConnectionHandler.onUsbStopped();
            }
        }
    }

    /**
     * Callback used by enumerate and PermissionReceiver to hand over a device that lacks
     * permission; init's implementation requests permission, while the field receiver's
     * implementation only logs.
     */
    private interface IPermissionListener {
        void onPermissionDenied(UsbDevice d);
    }

    /**
     * Reader thread: it loops forever, and whenever conn and epIN are set it resends the line
     * setup and reads 256-byte chunks with a 500 ms timeout. A negative result leaves the inner
     * loop so the setup is redone before reading again, while a set stop flag reports onUsbStopped
     * and ends the thread.
     */
    private class UsbReadable implements Runnable {
        @Override
        public void run() {
            try {
                while (true) {
                    if (conn != null && epIN != null) {
                        conn.controlTransfer(0x21, 34, 0, 0, null, 0, 0);
                        conn.controlTransfer(0x21, 32, 0, 0, new byte[]{(byte) 0x80, 0x25, 0, 0, 0, 0, 8}, 7, 0);
                        StringBuffer stringBuffer = new StringBuffer();

                        while (true) {
                            // A new zeroed buffer for each read keeps unused bytes at zero, which
                            // the delivery scan below relies on to find the end of the data.
                            byte[] buffer = new byte[256];
                            int ret = conn.bulkTransfer(epIN, buffer, 256, 500);
                            DBUtils.AddLogData(mApplicationContext, "USB", "data-length/read: " + ret);
                            // a stop ends the loop after any read, as the device may keep sending
                            if (ret < 0 || mStop) {
                                DBUtils.AddLogData(mApplicationContext, "USB", "Breaking out from while, usb result is " + ret);
                                if (mStop) {
                                    mConnectionHandler.onUsbStopped();
                                    return;
                                }
                                break;
                            }
                            // deliver bytes up to the first zero
                            for (int i = 0; i < buffer.length; i++) {
                                if (buffer[i] != 0) {
                                    // Each byte is sent on its own as its signed decimal text; for
                                    // example, 0x41 arrives as "65" and 0xC8 as "-56".
                                    mUsbListner.onDataRead(String.valueOf(buffer[i]));
                                } else
                                    break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception ends the reader thread; it is logged and reported through
                // onUsbStopped.
                DBUtils.AddLogData(mApplicationContext, "USB", "Exception : " + e.getMessage());
                e.printStackTrace();
                mConnectionHandler.onUsbStopped();
            }
        }
    }

    /**
     * Handles the system's reply to requestPermission. It unregisters itself first, so each
     * registration serves one reply. A grant starts the handler only for a device with the
     * configured IDs, and a denial goes to the listener.
     */
    private class PermissionReceiver extends BroadcastReceiver {
        private final IPermissionListener mPermissionListener;

        public PermissionReceiver(IPermissionListener permissionListener) {
            mPermissionListener = permissionListener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            mApplicationContext.unregisterReceiver(this);
            if (intent.getAction().equals(ACTION_USB_PERMISSION)) {
                if (!intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    mPermissionListener.onPermissionDenied(intent.getParcelableExtra(UsbManager.EXTRA_DEVICE));
                    DBUtils.AddLogData(context, "Permission", "Not Granted");
                } else {
                    logDebug("Permission granted");
                    UsbDevice dev = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    // A grant that carries no device extra is logged as not found, and nothing
                    // starts.
                    if (dev != null) {
                        if ((dev.getVendorId() == VID) && (dev.getProductId() == PID)) {
                            DBUtils.AddLogData(mApplicationContext, "Permission", "Granted Permission : " + dev.getDeviceName());
                            startHandler(dev);
                        }
                    } else {
                        logError("device not present!");
                        DBUtils.AddLogData(mApplicationContext, "Permission", "Device Not Found");
                    }
                }
            }
        }
    }

    /**
     * Gets each read byte as its decimal text; it is called on the reader thread, not the main
     * thread.
     */
    public interface IUsbListener {
        void onDataRead(String s);
    }
}
