/*
 * Terminal screen that opens a USB serial port through the Physicaloid library, writes typed text
 * to it and lists sent and received messages in a RecyclerView. The plug button toggles
 * isConnectionEnabled and opens or closes the port, and readfromBuffer then attaches one read
 * listener. Changing either spinner closes the port, drops the listener, applies the new baud rate
 * or parity, and reopens the port only while the connection is enabled. Incoming and outgoing text
 * is added to the ChatAdapter through recyclerView.post, so adapter changes run on the UI thread.
 */
package com.velverio.controller.usb;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velverio.controller.R;
import com.velverio.controller.adapter.ChatAdapter;
import com.velverio.controller.adapter.ChatModel;
import com.google.android.material.snackbar.Snackbar;
import com.physicaloid.lib.Physicaloid;
import com.physicaloid.lib.usb.driver.uart.ReadLisener;

import java.util.ArrayList;

public class UsbTerminalActivity extends AppCompatActivity {
    private static final String TAG = "ChatActivity";

    private RecyclerView recyclerView;

    private ChatAdapter chatAdapter;

    /**
     * isConnectionEnabled follows the user's toggle, not the port state. isListenerAdded stops
     * readfromBuffer from attaching a second listener and is cleared whenever the port is closed
     * for a settings change or a disconnect.
     */
    private boolean isConnectionEnabled = false;
    private boolean isListenerAdded = false;

    /**
     * All open, close, read and write calls go through this one instance, which is created in
     * onCreate before any click can use it.
     */
    private Physicaloid physicaloid;

    private AppCompatImageView imageButton;
    private TextView mConnectionTitle;
    private Spinner mBitParitySpinner, mBaudRateSpinner;
    private ConstraintLayout chatActivityMainLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terminal);
        // getSupportActionBar() returns non-null only when the activity theme provides an action
        // bar.
        getSupportActionBar().setTitle("USB Serial");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = findViewById(R.id.recycler_view_chat);
        EditText mChatMessage = findViewById(R.id.chat_message);
        AppCompatButton sendChatMessage = findViewById(R.id.chat_message_send);
        mConnectionTitle = findViewById(R.id.usb_connections);
        mBitParitySpinner = findViewById(R.id.usb_bit_parity);
        mBaudRateSpinner = findViewById(R.id.usb_bit_baud_rate);
        chatActivityMainLayout = findViewById(R.id.chatActivityMainLayout);

        mBaudRateSpinner.setSelection(1);
        mBitParitySpinner.setSelection(3);

        mBaudRateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // setBaudRate handles exceptions from close and set itself; this catch covers what
                // escapes it, such as the reopen step.
                try {
                    setBaudRate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mBitParitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    setBitRate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        imageButton = findViewById(R.id.usb_connect);

        physicaloid = new Physicaloid(this);
        // Toggles the connection. Disconnecting updates the UI first and drops the listener only
        // if close() succeeds. Connecting sets the flag before calling open(), because
        // readfromBuffer checks that flag.
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isConnectionEnabled) {
                    isConnectionEnabled = false;
                    mConnectionTitle.setText("Dis-Connected");
                    imageButton.setImageResource(R.drawable.plug);
                    if (physicaloid.close()) {
                        isListenerAdded = false;
                        physicaloid.clearReadListener();
                        Log.d(TAG, "onClick: Closed");
                    }
                } else {
                    isConnectionEnabled = true;
                    mConnectionTitle.setText("Connected");
                    imageButton.setImageResource(R.drawable.plugged);
                    readfromBuffer(physicaloid.open());
                }
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(UsbTerminalActivity.this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        chatAdapter = new ChatAdapter(UsbTerminalActivity.this, new ArrayList<ChatModel>(), false);
        recyclerView.setAdapter(chatAdapter);
        recyclerView.setHasFixedSize(true);


        // Writes only while connected and when the text is non-empty; any exception while sending
        // is shown as the not-connected message.
        sendChatMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (isConnectionEnabled) {
                        if (mChatMessage.getText().length() > 0) {
                            commands(mChatMessage.getText().toString());
                        } else
                            Snackbar.make(view, "Please enter you message", Snackbar.LENGTH_SHORT).show();
                    } else
                        Snackbar.make(view, "Oops seems usb is not connected", Snackbar.LENGTH_SHORT).show();

                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar.make(view, "Oops seems usb is not connected", Snackbar.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Reapplies parity: it closes the port and clears the listener even when not connected, then
     * sets parity from the spinner. The && means open() runs only when the connection is enabled.
     * An exception before the reopen shows the snackbar and leaves the port closed.
     */
    private void setBitRate() {
        try {
            if (physicaloid != null) {
                isListenerAdded = false;
                physicaloid.close();
                physicaloid.clearReadListener();
                physicaloid.setParity(Integer.parseInt(mBitParitySpinner.getSelectedItem().toString()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Snackbar.make(chatActivityMainLayout, "Oops seems usb is not connected", Snackbar.LENGTH_SHORT).show();
            return;
        }
        readfromBuffer(isConnectionEnabled && physicaloid.open());
    }

    /**
     * Works like setBitRate but for the baud rate. For example, choosing "115200" closes the port,
     * sets 115200 and reopens if connected; readfromBuffer then adds a new listener because
     * isListenerAdded was cleared.
     */
    private void setBaudRate() {
        try {
            if (physicaloid != null) {
                isListenerAdded = false;
                physicaloid.close();
                physicaloid.clearReadListener();
                // The selected item is parsed with Integer.parseInt, so each spinner entry must be
                // a plain integer, or the catch below runs.
                physicaloid.setBaudrate(Integer.parseInt(mBaudRateSpinner.getSelectedItem().toString()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Snackbar.make(chatActivityMainLayout, "Oops seems usb is not connected", Snackbar.LENGTH_SHORT).show();
            return;
        }
        readfromBuffer(isConnectionEnabled && physicaloid.open());
    }

    /**
     * Attaches the read listener only when the user has enabled the connection, the port opened
     * and no listener is recorded. isListenerAdded takes the result of addReadListener, so a
     * failed add is tried again on the next open.
     */
    private void readfromBuffer(boolean isOpened) {
        if (isConnectionEnabled) {
            if (isOpened) {
                if (!isListenerAdded) {
                    isListenerAdded = physicaloid.addReadListener(new ReadLisener() {
                        @Override
                        public void onRead(int size) {
                            byte[] buf = new byte[size];
                            physicaloid.read(buf, size);
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    String readValues = (new String(buf)).trim();
                                    if (readValues.length() > 0 && chatAdapter != null) {
                                        chatAdapter.addValues(new ChatModel(readValues, "RECEIVED"));
                                        // Scrolls to the last index, which is size minus one; with
                                        // 5 messages it scrolls to position 4.
                                        recyclerView.scrollToPosition(chatAdapter.mValues.size() - 1);
                                    }
                                }
                            });
                        }
                    });
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow finishes the activity, and the call still goes on to the
        // superclass.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Both checks must pass, so nothing is written or listed unless the user has connected and the
     * port is open. The text is written as bytes in the platform default charset, and a SENT row
     * is posted.
     */
    private void commands(final String ch) {
        if (isConnectionEnabled) {
            Log.i(TAG, "commands: ");
            if (physicaloid.isOpened()) {


                physicaloid.write(ch.getBytes(), ch.getBytes().length);
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (chatAdapter != null) {
                            chatAdapter.addValues(new ChatModel(ch, "SENT"));
                            recyclerView.scrollToPosition(chatAdapter.mValues.size() - 1);
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // On exit, if the port is still open, it is closed and its read listener is removed.
        super.onDestroy();
        if (physicaloid.isOpened()) {
            physicaloid.close();
            physicaloid.clearReadListener();
        }
    }
}
