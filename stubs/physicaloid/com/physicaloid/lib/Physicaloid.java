/*
 * Stand-in for com.physicaloid.lib.Physicaloid of the Physicaloid USB serial library, which no
 * package registry here serves. Only the members UsbTerminalActivity calls, plus open(), written
 * over android.hardware.usb.
 */
package com.physicaloid.lib;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.physicaloid.lib.usb.driver.uart.ReadLisener;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;

/**
 * A serial port on the first attached USB device: its bulk IN and OUT endpoints carry the data,
 * and the baud rate and parity reach it as a CDC SET_LINE_CODING control request (8 data bits,
 * 1 stop bit; parity 0 none, 1 odd, 2 even, 3 mark, 4 space).
 */
public class Physicaloid {

    private static final int TIMEOUT = 100;
    private static final int SET_LINE_CODING = 0x20;
    private static final int REQTYPE_HOST_TO_INTERFACE = 0x21;

    private final UsbManager mUsbManager;
    private UsbDeviceConnection mConnection;
    private UsbInterface mDataInterface;
    private UsbEndpoint mEndpointIn, mEndpointOut;
    private volatile boolean mOpened = false;
    private volatile ReadLisener mListener;
    private Thread mReader;
    private final ByteArrayOutputStream mReceived = new ByteArrayOutputStream();
    private int mBaudrate = 9600;
    private int mParity = 0;

    public Physicaloid(Context context) {
        mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    /**
     * Opens the first attached device that this app may use and has a bulk IN and a bulk OUT
     * endpoint on one interface, sends it the line coding and starts reading.
     */
    public synchronized boolean open() {
        if (mOpened) {
            return true;
        }
        Iterator<UsbDevice> devices = mUsbManager.getDeviceList().values().iterator();
        if (!devices.hasNext()) {
            return false;
        }
        UsbDevice device = devices.next();
        if (!mUsbManager.hasPermission(device)) {
            return false;
        }
        for (int i = 0; i < device.getInterfaceCount() && mDataInterface == null; i++) {
            UsbInterface usbInterface = device.getInterface(i);
            mEndpointIn = null;
            mEndpointOut = null;
            for (int e = 0; e < usbInterface.getEndpointCount(); e++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(e);
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                        mEndpointIn = endpoint;
                    } else {
                        mEndpointOut = endpoint;
                    }
                }
            }
            if (mEndpointIn != null && mEndpointOut != null) {
                mDataInterface = usbInterface;
            }
        }
        if (mDataInterface == null) {
            return false;
        }
        mConnection = mUsbManager.openDevice(device);
        if (mConnection == null || !mConnection.claimInterface(mDataInterface, true)) {
            release();
            return false;
        }
        mOpened = true;
        sendLineCoding();
        mReader = new Thread(new Runnable() {
            @Override
            public void run() {
                readLoop();
            }
        }, "Physicaloid reader");
        mReader.setDaemon(true);
        mReader.start();
        return true;
    }

    public boolean isOpened() {
        return mOpened;
    }

    /**
     * Stops the reader and lets the device go. Returns false when the port was not open.
     */
    public boolean close() {
        Thread reader;
        synchronized (this) {
            if (!mOpened) {
                return false;
            }
            mOpened = false;
            reader = mReader;
            mReader = null;
        }
        if (reader != null && reader != Thread.currentThread()) {
            try {
                reader.join(2 * TIMEOUT + 500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        synchronized (this) {
            release();
        }
        synchronized (mReceived) {
            mReceived.reset();
        }
        return true;
    }

    public synchronized boolean setBaudrate(int baudrate) {
        mBaudrate = baudrate;
        return !mOpened || sendLineCoding();
    }

    public synchronized boolean setParity(int parity) {
        mParity = parity;
        return !mOpened || sendLineCoding();
    }

    public boolean addReadListener(ReadLisener listener) {
        mListener = listener;
        return true;
    }

    public void clearReadListener() {
        mListener = null;
    }

    /**
     * Moves up to size received bytes into buf; returns how many it moved.
     */
    public int read(byte[] buf, int size) {
        synchronized (mReceived) {
            byte[] received = mReceived.toByteArray();
            int count = Math.min(Math.min(size, buf.length), received.length);
            System.arraycopy(received, 0, buf, 0, count);
            mReceived.reset();
            mReceived.write(received, count, received.length - count);
            return count;
        }
    }

    /**
     * Sends size bytes of buf to the device; returns how many went, or -1.
     */
    public int write(byte[] buf, int size) {
        UsbDeviceConnection connection = mConnection;
        if (!mOpened || connection == null) {
            return -1;
        }
        return connection.bulkTransfer(mEndpointOut, buf, size, TIMEOUT);
    }

    private boolean sendLineCoding() {
        byte[] coding = new byte[]{
                (byte) mBaudrate, (byte) (mBaudrate >> 8), (byte) (mBaudrate >> 16), (byte) (mBaudrate >> 24),
                0, (byte) mParity, 8};
        // wIndex 0: the first interface, the control interface of a CDC ACM device
        return mConnection.controlTransfer(REQTYPE_HOST_TO_INTERFACE, SET_LINE_CODING, 0, 0,
                coding, coding.length, TIMEOUT) >= 0;
    }

    private void readLoop() {
        UsbDeviceConnection connection = mConnection;
        UsbEndpoint endpointIn = mEndpointIn;
        byte[] chunk = new byte[endpointIn.getMaxPacketSize() > 0 ? endpointIn.getMaxPacketSize() : 64];
        while (mOpened) {
            int count = connection.bulkTransfer(endpointIn, chunk, chunk.length, TIMEOUT);
            if (count > 0 && mOpened) {
                synchronized (mReceived) {
                    mReceived.write(chunk, 0, count);
                }
                ReadLisener listener = mListener;
                if (listener != null) {
                    listener.onRead(count);
                }
            }
        }
    }

    private void release() {
        if (mConnection != null) {
            if (mDataInterface != null) {
                mConnection.releaseInterface(mDataInterface);
            }
            mConnection.close();
        }
        mConnection = null;
        mDataInterface = null;
        mEndpointIn = null;
        mEndpointOut = null;
    }
}
