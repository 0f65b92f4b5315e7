/*
 * Lets the user pick a paired Bluetooth device, connect to it or disconnect from it, and then open
 * either the serial terminal or the remote controller screen. onResume checks the adapter, asks to
 * enable Bluetooth if needed and fills the spinner from the bonded devices through getPaired. The
 * Connect card goes through checkBT and PerformClick, which keep the connection object and the
 * chosen MAC in the static BTClass holder. An ACL broadcast receiver, registered in onResume and
 * removed in onPause, switches the Connect/Disconnect label and the pro card as the chosen device
 * links or drops. Declining the enable prompt closes the screen.
 */
package com.velverio.controller;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.velverio.controller.Bluetooth.BTClass;
import com.velverio.controller.Bluetooth.BTFunctions;

import java.util.ArrayList;
import java.util.Set;

public class BTconnection extends AppCompatActivity {

    /**
     * Display strings for the spinner, one "name\naddress" entry per paired device; the entry at
     * index i belongs to the address at index i of deviceid.
     */
    private ArrayList<String> bdata;
    /**
     * MAC addresses of the paired devices in the same order as bdata, so a spinner position maps
     * straight to an address.
     */
    private ArrayList<String> deviceid;
    /**
     * Spinner position chosen by the user; it starts at 0, so Connect uses the first paired device
     * unless another one is picked.
     */
    private int selectedPosition = 0;

    private BluetoothAdapter mBtAdapter = null;
    private Spinner spin;
    private TextView connectText;
    private CardView pair, connect, pro;
    /**
     * Last link state worked out by mReceiver and copied into BTClass; it stays null until the
     * first matching broadcast arrives.
     */
    private Boolean con;
    private BTFunctions bt;
    /**
     * Intent extra key: true opens this screen in serial terminal mode, which changes the title,
     * the start button text and the screen the pro card opens.
     */
    public static final String CHAT_ACTIVITY = "ChatActivity";
    private boolean isChatActivity = false;
    /**
     * Set once the adapter is missing or the enable prompt was declined; after that a disabled
     * adapter closes the screen with a toast instead of prompting again.
     */
    private boolean isBluetoothDenied = false;

    private ImageView spinbtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.btconnection);
        spin = findViewById(R.id.spinner);
        pair = findViewById(R.id.pair);
        connect = findViewById(R.id.connect_cv);
        pro = findViewById(R.id.protractorView);
        connectText = findViewById(R.id.connect);
        spinbtn = findViewById(R.id.spinbtn);
        isChatActivity = getIntent().getBooleanExtra(CHAT_ACTIVITY, false);
        Log.d("BTConnection", "onCreate: " + isChatActivity);
        pair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                startActivity(intent);
            }
        });

        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow image opens the spinner's drop-down as if the spinner itself had been
                // tapped.
                spin.performClick();
            }
        });

        // The label comes from the shared state, so a link made earlier on this or another screen
        // shows Disconnect at once; a null state counts as not connected.
        if (BTClass.getIsConnected() != null && BTClass.getIsConnected()) {
            connectText.setText("Disconnect");
            pro.setVisibility(View.VISIBLE);
        } else {
            connectText.setText("Connect");
            pro.setVisibility(View.GONE);
        }


        connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBT();
            }
        });

        if (isChatActivity) {
            getSupportActionBar().setTitle("Bluetooth Serial");
            TextView button = findViewById(R.id.text_start_button);
            button.setText("Start Terminal");
        } else {
            getSupportActionBar().setTitle("Bluetooth Remote");
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        pro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Which screen opens follows the CHAT_ACTIVITY extra read above.
                if(isChatActivity){
                    Intent intent = new Intent(BTconnection.this, ChatActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(BTconnection.this, ControllerActivity.class);
                    startActivity(intent);
                }
            }
        });
    }


    /**
     * Runs from the Connect card. With no adapter it only records the denial. With the adapter off
     * it asks to enable it (request code 1, handled in onActivityResult), or closes the screen if
     * Bluetooth was already denied. With the adapter on it toggles the link at once.
     */
    public void checkBT() {
        BluetoothAdapter mbc = BluetoothAdapter.getDefaultAdapter();
        if (mbc == null) {
            BTClass.setIsBT(false);
            isBluetoothDenied = true;
        } else {
            if (!mbc.isEnabled()) {
                BTClass.setIsBT(false);

                if (!isBluetoothDenied) {
                    Intent enablebt = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enablebt, 1);
                } else {
                    Toast.makeText(this, "Enable bluetooth to use the service", Toast.LENGTH_SHORT).show();
                    finish();
                }

            } else {
                BTClass.setIsBT(true);
                PerformClick();

            }
        }
    }


    /**
     * Toggles the link: disconnects when connected, otherwise connects to the device at
     * selectedPosition. With no paired devices deviceid is empty, get throws, and the catch
     * leaves the state unchanged.
     */
    public void PerformClick() {
        try {
            if (BTClass.getIsConnected() != null && BTClass.getIsConnected()) {
                // The link may have been made by an earlier screen: it is ended from this one.
                bt = BTClass.getBtFunctions();
                bt.Disconnect(this);
            } else {
                // Stores the chosen MAC for mReceiver's filter and for reselecting the spinner. It
                // also stores the context, the address and the new BTFunctions in BTClass so
                // ChatActivity can reuse the same instance.
                BTClass.setSpinnerMac(deviceid.get(selectedPosition));
                BTClass.setCon(this);
                BTClass.setBTaddress(deviceid.get(selectedPosition));
                bt = new BTFunctions(this, deviceid.get(selectedPosition));
                BTClass.setBtFunctions(bt);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Repeats checkBT's checks each time the screen comes up, but with request code 2, whose
     * approval only sets the flag in onActivityResult. The spinner is filled by getPaired only
     * when the adapter is found already on.
     */
    @Override
    public void onResume() {
        super.onResume();
        BluetoothAdapter mbc = BluetoothAdapter.getDefaultAdapter();
        if (mbc == null) {
            BTClass.setIsBT(false);
            isBluetoothDenied = true;
        } else {
            if (!mbc.isEnabled()) {
                BTClass.setIsBT(false);
                if (!isBluetoothDenied) {
                    Intent enablebt = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enablebt, 2);
                } else {
                    Toast.makeText(this, "Enable bluetooth to use the service", Toast.LENGTH_SHORT).show();
                    finish();
                }
            } else {
                BTClass.setIsBT(true);
                getPaired();
            }
        }

        // Matches the unregister in onPause, so each resume registers the receiver once; it is
        // registered even when there is no adapter.
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);

        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

        registerReceiver(mReceiver, filter);

    }


    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);

    }

    /**
     * Restores the spinner to the last chosen device by comparing each stored address with
     * BTClass's MAC. Nothing changes when no MAC is stored or that device is no longer paired.
     */
    public void setRecentConnection() {
        if (BTClass.getSpinnerMac() != null) {
            for (int i = 0; i < deviceid.size(); i++) {
                if (deviceid.get(i).compareTo(BTClass.getSpinnerMac()) == 0) {
                    spin.setSelection(i);
                }
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int responesCode, Intent data) {
        super.onActivityResult(requestCode, responesCode, data);
        switch (requestCode) {
            case (1):
            case (2):
                // Covers the prompt from checkBT (code 1) and from onResume (code 2). Declining
                // marks Bluetooth as denied and closes the screen; agreeing connects only after
                // Connect was pressed.
                if (responesCode == Activity.RESULT_CANCELED) {
                    BTClass.setIsBT(false);
                    isBluetoothDenied = true;
                    Toast.makeText(this, "Enable bluetooth to use the service", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    BTClass.setIsBT(true);
                    if (requestCode == 1) {
                        PerformClick();
                    }

                }

        }
    }

    /**
     * Rebuilds both lists from the adapter's bonded devices, so a device paired in system settings
     * appears on the next resume. With none paired it shows a dialog whose Pair button opens the
     * Bluetooth settings, and it still sets an empty adapter. Any exception ends as a toast
     * showing its message.
     */
    public void getPaired() {
        try {
            bdata = new ArrayList<>();
            deviceid = new ArrayList<>();
            mBtAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
            if (pairedDevices.size() > 0) {
                for (BluetoothDevice d : pairedDevices) {
                    bdata.add(d.getName() + "\n" + d.getAddress());
                    deviceid.add(d.getAddress());
                }
            } else {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("No devices");
                builder.setMessage("Add Devices to Paired List");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                builder.setNeutralButton("Pair", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                        startActivity(intent);
                    }
                });
                builder.show();
            }

            ArrayAdapter adapter = new ArrayAdapter(this, R.layout.spinitem, R.id.txt, bdata);
            spin.setAdapter(adapter);
            // Runs after the new adapter is set, so the stored device's index refers to the fresh
            // list.
            setRecentConnection();
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The filter covers ACL connected and disconnected. Each of these, for the linked device,
     * updates the button label and shows or hides the pro card, and the resulting state is shared
     * through BTClass.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // getSpinnerMac is null before the first Connect press, so equals fails and every
            // event is ignored until a device has been chosen.
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Only the linked device counts, not another paired device such as a headset.
            if (!device.getAddress().equals(BTClass.getSpinnerMac())) {
                return;
            }

            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                con = false;

            } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                con = true;
                connectText.setText("Disconnect");
                pro.setVisibility(View.VISIBLE);

            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                con = false;

            } else if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
                con = false;


            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                con = false;
                connectText.setText("Connect");
                pro.setVisibility(View.GONE);
            }

            // PerformClick and ChatActivity read this flag to choose between connecting and
            // disconnecting, and to decide whether to send.
            BTClass.setIsConnected(con);

        }

    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes this screen; the call still falls through to the
        // superclass.
        if(item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
