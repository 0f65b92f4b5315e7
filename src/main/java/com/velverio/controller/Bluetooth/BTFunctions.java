/*
 * Opens an RFCOMM link to one Bluetooth device by address and turns the text it sends into
 * app-local broadcasts. The constructor registers an ACL receiver and starts BTconnectTask, which
 * shows a spinner, connects the socket off the UI thread, stores the device and socket in BTClass
 * and starts ConnectedThread. ConnectedThread splits the incoming text into newline-ended lines
 * and broadcasts each one under the action "bt", while sendMessage writes through the same
 * thread's output stream. mReceiver closes the spinner and records the link state in BTClass, and
 * Disconnect closes the socket and then waits for that event. sendMessage and ReadMessage need a
 * successful connect first, since mConnectedThread is only set there.
 */
package com.velverio.controller.Bluetooth;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velverio.controller.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BTFunctions {

    public static final String ACTION_INTENT = "AutolightL5.1.action.UI_UPDATE";
   /**
    * UUID of the service record that createBluetoothSocket asks the remote device for.
    */
   private static final UUID BTMODULEUUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    String BTaddress;
    Dialog cd;
    Handler bluetoothIn;
    final int handlerState = 0;
    BluetoothDevice btdevice;
    /**
     * Link state as last set by mReceiver; it is null until a matching event arrives.
     */
    Boolean con;
    Context context;

    public BTFunctions(Context context, String address) {
        this.context = context;
        BTaddress = address;

        IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

        // Failures here are ignored, such as when the receiver is not registered with this
        // context, so the registration below still runs.
        if (mReceiver != null) {
            try {
                this.context.unregisterReceiver(mReceiver);
            } catch (Exception ignored) {
            }
        }
        // Only ACL connect and disconnect events are listened for; they close the spinner and
        // update BTClass.
        this.context.registerReceiver(mReceiver, intentFilter);

        // connect() blocks, so it runs on AsyncTask's background thread rather than the UI thread.
        new BTconnectTask().execute();
    }

    /**
     * Writes the text's bytes in the platform default charset; ConnectedThread.write swallows
     * IOException, so a write to a dropped link reports nothing.
     */
    public void sendMessage(String message) {
        mConnectedThread.write(message);
    }

    public void ReadMessage() {
        // The connect task has already started the reader thread, which broadcasts each message;
        // it is started here only if it has not been, so the caller's thread is never blocked.
        if (mConnectedThread.getState() == Thread.State.NEW) {
            mConnectedThread.start();
        }
    }

    /**
     * doInBackground returns "true" on success or the exception message on failure, and
     * onPostExecute chooses the user feedback from that string.
     */
    private class BTconnectTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dailog();
        }

        @Override
        protected String doInBackground(String... voids) {
            String info;
            try {
                mBtAdapter = BluetoothAdapter.getDefaultAdapter();
                btdevice = mBtAdapter.getRemoteDevice(BTaddress);
                // The device, and later the connected socket, are kept in BTClass for other
                // screens to use.
                BTClass.setBtdevice(btdevice);
                btSocket = createBluetoothSocket(btdevice);

                // Blocks until the link is up or fails; a failure's message decides which feedback
                // onPostExecute shows.
                btSocket.connect();
                BTClass.setBtSocket(btSocket);
                mConnectedThread = new ConnectedThread(btSocket);
                // The reader starts at once, so lines are broadcast whether or not ReadMessage is
                // ever called.
                mConnectedThread.start();

                info = "true";

            } catch (Exception e) {
                info = e.getMessage();
                // The socket that failed to connect is closed, so a retry leaves none open.
                try {
                    btSocket.close();
                } catch (Exception ignored) {
                }
            }
            return info;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            cd.cancel();
            // A failure whose message contains this text gets a dialog offering a retry; any other
            // text except "true" is shown as a short toast.
            if (s.contains("read failed, socket might closed or timeout")) {
                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                alert.setCancelable(false);
                alert.setTitle("Connection Failed!");
                alert.setMessage("Connection could not be Established due to one of the following reasons;" +
                        "\n\n1. Bluetooth is not ON.\n" +
                        "2. The Device is not in Range.\n" +
                        "3. The Device is already in use.");

                alert.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                alert.setNeutralButton("Try again", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A fresh task is needed because an AsyncTask instance can be executed
                        // only once; it shows a new spinner before connecting again.
                        new BTconnectTask().execute();
                        dialog.cancel();
                    }
                });

                alert.show();

            } else {

                // compareTo gives 0 only for the exact success value "true", so a successful
                // connect shows nothing.
                if (s.compareTo("true") != 0) {

                    Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    /**
     * Shows a full-screen spinner that the user cannot cancel. It is closed by onPostExecute or by
     * any ACL broadcast for this link's device that reaches mReceiver.
     */
    public void dailog() {
        // Each call replaces cd, so cancel calls elsewhere reach only the most recent spinner.
        cd = new Dialog(context, R.style.AppTheme);
        cd.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent background leaves only the circular_dialog layout visible over the
        // screen.
        cd.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        cd.setContentView(R.layout.circular_dialog);
        cd.setCancelable(false);
        cd.show();
    }


    /** Ends the link from the screen in front, which may not be the one that made it. */
    public void Disconnect(Context context) {
        // The spinner, and the receiver that closes it, move to that screen.
        unregisterReceiver();
        this.context = context;
        IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        context.registerReceiver(mReceiver, intentFilter);
        dailog();
        try {
            // Closing the socket ends the link, which makes the reader's blocking read throw and
            // end run; the ACL disconnect event then closes the spinner and stores false in
            // BTClass.
            btSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    private ConnectedThread mConnectedThread;

    /**
     * Holds the socket's two streams: run reads and broadcasts lines until a read throws, and
     * write sends text on the caller's thread.
     */
    private class ConnectedThread extends Thread {
        private final InputStream mmInStream;
        private final OutputStream mmOutStream;

        public ConnectedThread(BluetoothSocket socket) {
            InputStream tmpIn = null;
            OutputStream tmpOut = null;

            // If getting a stream throws, the matching field stays null.
            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
            }
            mmInStream = tmpIn;
            mmOutStream = tmpOut;
        }

        public void run() {
            // buffer takes each blocking read of up to 256 bytes; buffer1 takes up to 1024 further
            // bytes that are already waiting.
            byte[] buffer = new byte[256];
            int bytes;
            byte[] buffer1 = new byte[1024];

            StringBuilder msg = new StringBuilder();

            try {
                // Runs until an IOException, such as the one from Disconnect closing the socket,
                // leaves both loops.
                while (true) {
                    // a message is the text up to its newline, in as many chunks as it comes
                    while (true) {

                        // Blocks until at least one byte arrives.
                        bytes = mmInStream.read(buffer);
                        String readMessage = new String(buffer, 0, bytes);

                        if (mmInStream.available() != 0) {           //checks whether inputStream is available for read
                            // Bytes already waiting are read at once into buffer1, as many as it
                            // holds, and join this chunk.
                            int available = mmInStream.available();
                            Log.d("BYTES", "run: Available = " + available);           //taking the available size of the buffer in the inputstream
                            int read = mmInStream.read(buffer1, 0, Math.min(available, buffer1.length));
                            Log.d("BYTES", "run: Read = " + read);
                            Log.d("BYTES", "run: Read = " + new String(buffer1, 0, read));
                            readMessage += new String(buffer1, 0, read);
                        }

                        msg.append(readMessage);
                        // The chunks are joined in msg until a newline comes. For example, "7"
                        // followed by "2\n" is broadcast as "72".
                        if (msg.indexOf("\n") < 0) {
                            // A zero-length chunk while no newline is pending broadcasts an empty
                            // string and discards any text msg held.
                            if (readMessage.length() == 0) {
                                Log.d("BTMESSAGE", "Message : " + msg);
                                sendBroadcast(readMessage);
                                msg = new StringBuilder();
                                break;
                            }
                        } else {
                            String final_string = "";
                            // Each line is broadcast without its newline; the text after the last
                            // newline stays in msg for the next chunk.
                            while (msg.indexOf("\n") >= 0) {
                                // For example, msg "72\n80\n9" broadcasts "72" and then "80", and
                                // leaves "9" in msg.
                                final_string = msg.substring(0, msg.indexOf("\n"));
                                msg.delete(0, final_string.length() + 1);
                                sendBroadcast(final_string);
                            }
                            // Control goes back to the outer loop, which starts the inner loop
                            // again with the leftover text still in msg.
                            break;
                        }
                    }
                }
            } catch (IOException | NumberFormatException e) {
                e.printStackTrace();
            }
        }


        public void write(String message) {
            byte[] msgBuffer = message.getBytes();

            try {
                mmOutStream.write(msgBuffer);
            } catch (IOException e) {
            }
        }
    }


    private BluetoothAdapter mBtAdapter = null;
    private BluetoothSocket btSocket = null;

    /**
     * The socket returned is not connected until connect() is called on it.
     */
    private BluetoothSocket createBluetoothSocket(BluetoothDevice device) throws IOException {
        return device.createRfcommSocketToServiceRecord(BTMODULEUUID);
    }


    /**
     * LocalBroadcastManager delivers only inside this app, to receivers registered for "bt" such
     * as Basic's messageReceiver; the text travels in the "mesg" extra.
     */
    public void sendBroadcast(String msg) {
        Intent intent = new Intent("bt");
        intent.putExtra("mesg", msg);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

    }


    /**
     * Any matching ACL event closes the spinner first, whether it follows a connect attempt or a
     * Disconnect.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Only this link's device counts, not another paired device such as a headset.
            if (!device.getAddress().equals(BTaddress)) {
                return;
            }

            Log.d("RECEIVED", "onReceive: " + action);
            if (cd != null) {
                cd.cancel();
            }


            if (BluetoothDevice.ACTION_FOUND.equals(action)) {


                con = false;
            } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {

                con = true;
             } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                con = false;

            } else if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
                con = false;

            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                con = false;

            }
            // BTClass keeps this state for screens that resume later, such as Basic in onResume.
            BTClass.setIsConnected(con);

        }
    };

    /**
     * Failures, such as the receiver not being registered with the current context, are printed
     * and ignored.
     */
    public void unregisterReceiver() {
        try {
            if (mReceiver != null) {
                context.unregisterReceiver(mReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final int REQUEST_ENABLE_BT = 1;
    private static String address;
}
