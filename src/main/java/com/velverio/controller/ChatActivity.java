/*
 * Serial terminal screen that sends typed text over the Bluetooth link made in BTconnection and
 * lists both sent and received lines. It picks up the shared BTFunctions from BTClass in onCreate;
 * sending needs that object and a true connected flag in BTClass. Received text arrives as local
 * broadcasts with action "bt". ACL broadcasts for the linked device keep the connected flag
 * current and close the screen when the link drops. Both receivers are registered in onResume and
 * removed in onPause, so no lines are added while the screen is paused.
 */
package com.velverio.controller;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velverio.controller.Bluetooth.BTClass;
import com.velverio.controller.Bluetooth.BTFunctions;
import com.velverio.controller.adapter.ChatAdapter;
import com.velverio.controller.adapter.ChatModel;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class ChatActivity extends AppCompatActivity {


    private BTFunctions function;
    private ChatAdapter chatAdapter;
    private static final String TAG = "ChatActivity";
    /**
     * Filtered the same way as BTconnection's receiver. con starts null, so an action matched by
     * no branch stores null, which the flag's readers treat as not connected.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Only the linked device counts, not another paired device such as a headset.
            if (!device.getAddress().equals(BTClass.getSpinnerMac())) {
                return;
            }
            Boolean con = null;
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                con = false;
                Toast.makeText(ChatActivity.this, "found",
                        Toast.LENGTH_SHORT).show();
            } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                con = true;
                Toast.makeText(ChatActivity.this, "connected",
                        Toast.LENGTH_SHORT).show();

            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                con = false;
                Toast.makeText(ChatActivity.this, "discovery",
                        Toast.LENGTH_SHORT).show();

            } else if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
                con = false;
                Toast.makeText(ChatActivity.this, "disconnect request",
                        Toast.LENGTH_SHORT).show();

            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                con = false;
                Toast.makeText(ChatActivity.this, "Bluetooth device is disconnected",
                        Toast.LENGTH_SHORT).show();
                // Closing on disconnect means the terminal is never left open without a link.
                finish();

            }
            BTClass.setIsConnected(con);

        }
    };

    /**
     * Adds the "mesg" string of each local "bt" broadcast as a RECEIVED line.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("mesg");
            if(chatAdapter!=null){
                chatAdapter.addValues(new ChatModel(message,"RECEIVED"));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        getSupportActionBar().setTitle("Bluetooth Serial");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        RecyclerView recyclerView = findViewById(R.id.recycler_view_chat);

        final EditText mChatMessage = findViewById(R.id.chat_message);
        AppCompatButton mSubmitMessageButton = findViewById(R.id.chat_message_send);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Starts with an empty list; lines are appended through addValues as they are sent or
        // received.
        chatAdapter = new ChatAdapter(this,new ArrayList<ChatModel>(),false);
        recyclerView.setAdapter(chatAdapter);
        recyclerView.setHasFixedSize(true);


        // Sets function from BTClass. Without a stored BTFunctions, function stays null and every
        // send does nothing.
        messageInit();



        mSubmitMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text only shows a snackbar; non-empty text is passed to commands exactly
                // as typed.
                if(mChatMessage.getText().length()>0){
                    commands(mChatMessage.getText().toString());
                }else{
                    Snackbar.make(v,"Please enter you message",Snackbar.LENGTH_SHORT).show();
                }

            }
        });



    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void messageInit (){
        if(BTClass.getBtFunctions()!=null){
            function = BTClass.getBtFunctions();
        }
    }

    /**
     * Sends only when a BTFunctions exists and BTClass reports a link, and only then adds the line
     * as SENT; otherwise the message is dropped with no notice.
     */
    private void commands(String message){
        if(function!=null) {
            Log.i(TAG, "commands: ");
            if(BTClass.getIsConnected()!=null&&BTClass.getIsConnected()){
                function.sendMessage(message);
                if(chatAdapter!=null){
                    chatAdapter.addValues(new ChatModel(message,"SENT"));
                }
                Log.i(TAG, "commands: "+message+" , "+BTClass.getIsConnected());
            }
        }


    }
    @Override
    protected void onResume() {
        super.onResume();
        // The local receiver listens for action "bt" inside the app; the system receiver gets ACL
        // events, of which only those for the linked device are handled.
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter("bt"));
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);

        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

        registerReceiver(mReceiver, filter);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters both receivers to match the registrations in onResume, keeping them balanced
        // across pause and resume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        unregisterReceiver(mReceiver);
    }

}
