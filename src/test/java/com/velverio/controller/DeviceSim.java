package com.velverio.controller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.Spinner;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velverio.controller.Bluetooth.BTClass;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The devices the tests play, on Robolectric's Bluetooth and USB shadows: a bonded serial
 * Bluetooth device whose RFCOMM socket is recorded, and a USB serial device (interface 0 control,
 * interface 1 bulk IN and OUT) that answers bulk reads with what the test makes it send.
 */
public final class DeviceSim {

    private DeviceSim() {
    }

    /** Runs the main looper until done holds, for at most about 5 s. */
    public static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** The app's state at start: no link known yet, no receiver left from an earlier test. */
    public static void freshStart() {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        BTClass.setIsConnected(null);
        BTClass.setBtFunctions(null);
        BTClass.setSpinnerMac(null);
        Rfcomm.address = null;
        Rfcomm.uuid = null;
        Rfcomm.socket = null;
        Usb.reset();
    }

    // ---- Bluetooth ----

    @Implements(BluetoothDevice.class)
    public static class Rfcomm extends ShadowBluetoothDevice {
        public static volatile String address;
        public static volatile UUID uuid;
        public static volatile BluetoothSocket socket;
        @RealObject
        private BluetoothDevice device;

        @Implementation
        @Override
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID serviceUuid) throws IOException {
            BluetoothSocket s = super.createRfcommSocketToServiceRecord(serviceUuid);
            // a device's link holds more than the 1 KB of Robolectric's pipe
            PipedOutputStream feeder = new PipedOutputStream();
            ReflectionHelpers.setField(shadowOf(s), "inputStream", new PipedInputStream(feeder, 4096));
            ReflectionHelpers.setField(shadowOf(s), "inputStreamFeeder", feeder);
            address = device.getAddress();
            uuid = serviceUuid;
            socket = s;
            return s;
        }
    }

    /** Switches Bluetooth on with these bonded devices, each "name@address". */
    public static void bluetoothOn(String... devices) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        LinkedHashSet<BluetoothDevice> bonded = new LinkedHashSet<>();
        for (String d : devices) {
            BluetoothDevice device = adapter.getRemoteDevice(d.split("@")[1]);
            shadowOf(device).setName(d.split("@")[0]);
            bonded.add(device);
        }
        shadowOf(adapter).setBondedDevices(bonded);
    }

    /** Back on a screen: it is destroyed and, as on a device, the receivers it registered get no more broadcasts. */
    public static void back(ActivityController<? extends Activity> screen) {
        screen.get().finish();
        screen.pause().stop().destroy();
        for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (registered.context == screen.get() || registered.context == screen.get().getBaseContext()) {
                RuntimeEnvironment.getApplication().unregisterReceiver(registered.broadcastReceiver);
            }
        }
    }

    /** What the system broadcasts when the ACL link to the device goes up or down. */
    public static void acl(String action) {
        acl(action, Rfcomm.address);
    }

    /** The same for another paired device, such as a headset. */
    public static void aclOther(String action) {
        acl(action, "0A:0B:0C:0D:0E:0F");
    }

    private static void acl(String action, String address) {
        Intent intent = new Intent(action);
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address));
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * As a user would: opens BTconnection (Bluetooth on, one bonded device), presses Connect and,
     * once the RFCOMM socket is up, the system reports the ACL link.
     */
    public static ActivityController<BTconnection> linkUp(boolean chat) throws InterruptedException {
        bluetoothOn("Pulse Band@00:11:22:33:44:55");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BTconnection.class);
        intent.putExtra(BTconnection.CHAT_ACTIVITY, chat);
        ActivityController<BTconnection> screen = Robolectric.buildActivity(BTconnection.class, intent).setup();
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        screen.get().findViewById(R.id.connect_cv).performClick();
        waitFor("the RFCOMM link", () -> Rfcomm.socket != null && Rfcomm.socket.isConnected()
                && (reader = newReader(before)) != null);
        acl(BluetoothDevice.ACTION_ACL_CONNECTED);
        return screen;
    }

    /** The app's thread that reads this test's socket. */
    private static Thread reader;

    private static Thread newReader(Set<Thread> before) {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getName().endsWith("BTFunctions$ConnectedThread") && !before.contains(t)) {
                return t;
            }
        }
        return null;
    }

    /** The device sends a chunk; returns once the app has read it and waits for more. */
    public static void deviceSends(String chunk) throws Exception {
        PipedOutputStream feeder = shadowOf(Rfcomm.socket).getInputStreamFeeder();
        feeder.write(chunk.getBytes());
        feeder.flush();
        InputStream pipe = Rfcomm.socket.getInputStream();
        waitFor("the app to read " + chunk, () -> {
            Thread.State state = reader.getState();
            try {
                return pipe.available() == 0
                        && (state == Thread.State.TIMED_WAITING || state == Thread.State.WAITING);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Everything the app has sent to the Bluetooth device so far. */
    public static String deviceReceived() throws IOException {
        InputStream sink = shadowOf(Rfcomm.socket).getOutputStreamSink();
        byte[] got = new byte[sink.available()];
        int n = sink.read(got, 0, got.length);
        return new String(got, 0, Math.max(n, 0));
    }

    /** Chooses a spinner row as a user would. */
    public static void choose(Spinner spinner, int position) {
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- USB ----

    @Implements(UsbDeviceConnection.class)
    public static class Usb extends ShadowUsbDeviceConnection {
        static final LinkedBlockingDeque<byte[]> toHost = new LinkedBlockingDeque<>();
        static final ByteArrayOutputStream fromHost = new ByteArrayOutputStream();
        public static final List<byte[]> lineCodings = new ArrayList<>();
        public static final List<Integer> claimed = new ArrayList<>();

        static synchronized void reset() {
            toHost.clear();
            fromHost.reset();
            lineCodings.clear();
            claimed.clear();
        }

        /** The device sends these bytes to the host. */
        public static void sends(String text) {
            toHost.add(text.getBytes());
        }

        /** What the host wrote to the device's bulk OUT endpoint. */
        public static String received() {
            synchronized (Usb.class) {
                return fromHost.toString();
            }
        }

        /** The baud rate of the last SET_LINE_CODING request. */
        public static int baudRate() {
            synchronized (Usb.class) {
                byte[] c = lineCodings.get(lineCodings.size() - 1);
                return (c[0] & 0xff) | (c[1] & 0xff) << 8 | (c[2] & 0xff) << 16 | (c[3] & 0xff) << 24;
            }
        }

        @Implementation
        @Override
        protected boolean claimInterface(UsbInterface intf, boolean force) {
            synchronized (Usb.class) {
                claimed.add(intf.getId());
            }
            return super.claimInterface(intf, force);
        }

        @Implementation
        @Override
        protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
            if (length > (buffer == null ? 0 : buffer.length)) { // Android's bounds check
                throw new IllegalArgumentException("Buffer start or length out of bounds.");
            }
            if (request == 0x20 && buffer != null && buffer.length >= 7) {
                synchronized (Usb.class) {
                    lineCodings.add(Arrays.copyOf(buffer, 7));
                }
            }
            return length;
        }

        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            if (endpoint.getDirection() == 0x80) {
                try {
                    byte[] chunk = toHost.poll(timeout > 0 ? timeout : 1000, TimeUnit.MILLISECONDS);
                    if (chunk == null) {
                        return -1;
                    }
                    int n = Math.min(length, chunk.length);
                    System.arraycopy(chunk, 0, buffer, 0, n);
                    if (n < chunk.length) {
                        toHost.addFirst(Arrays.copyOfRange(chunk, n, chunk.length));
                    }
                    return n;
                } catch (InterruptedException e) {
                    return -1;
                }
            }
            synchronized (Usb.class) {
                fromHost.write(buffer, 0, length);
            }
            return length;
        }
    }

    /** A USB serial device: interface 0 control, interface 1 with bulk IN 0x81 and OUT 0x02. */
    public static UsbDevice usbDevice(int vendorId, int productId) {
        UsbInterface control = new UsbInterface(0, 0, "control", 2, 2, 1);
        control.setEndpoints(new Parcelable[]{new UsbEndpoint(0x83, 3, 16, 10)});
        UsbInterface data = new UsbInterface(1, 0, "data", 10, 0, 0);
        data.setEndpoints(new Parcelable[]{new UsbEndpoint(0x81, 2, 64, 0), new UsbEndpoint(0x02, 2, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "serial", 0x80, 50);
        configuration.setInterfaces(new Parcelable[]{control, data});
        return new UsbDevice.Builder("/dev/bus/usb/001/002", vendorId, productId, 2, 0, 0, "Velverio",
                "Serial", "1.0", new UsbConfiguration[]{configuration}, "0001", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "0001";
                    }
                });
    }
}
