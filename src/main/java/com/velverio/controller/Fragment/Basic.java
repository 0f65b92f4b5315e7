/*
 * Shows heart-rate values from the Bluetooth link, plus a reconnect panel for when the link is
 * down. While the fragment is resumed it listens for app-local "bt" broadcasts, parses each one as
 * an integer bpm and chooses a heart image by range. It also listens for ACL events of the device
 * whose address BTClass.getSpinnerMac returns, showing the ray panel on disconnect and hiding it
 * on connect. onResume sets the panel from the state stored in BTClass, and onPause removes both
 * receivers.
 */
package com.velverio.controller.Fragment;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velverio.controller.BTconnection;
import com.velverio.controller.Bluetooth.BTClass;
import com.velverio.controller.R;

import pl.droidsonroids.gif.GifImageView;

public class Basic extends Fragment {

    CardView reconnect;
    RelativeLayout ray;
    GifImageView imageBeat, imageHeart;
    private TextView textHeartValue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.basic_frag, container, false);

        reconnect = v.findViewById(R.id.cancel);
        ray = v.findViewById(R.id.ray);
        imageBeat = v.findViewById(R.id.gif_beat);
        imageHeart = v.findViewById(R.id.gif_heart);
        textHeartValue = v.findViewById(R.id.text_heatValue);


        // The panel stays hidden until onResume or an ACL event reports that the link is down.
        ray.setVisibility(View.GONE);

        reconnect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent i=new Intent(getActivity(), BTconnection.class);
                startActivity(i);
                // Finishing the host activity means going back from BTconnection does not return
                // to this screen.
                getActivity().finish();
            }
        });


        return v;

    }

    @Override
    public void onResume() {
        super.onResume();

        // A null state, meaning no event has been recorded yet, leaves the panel as it was set in
        // onCreateView.
        if (BTClass.getIsConnected() != null) {
            if (BTClass.getIsConnected()) {
                ray.setVisibility(View.GONE);
            } else {
                ray.setVisibility(View.VISIBLE);
            }
        }

        // Both receivers are registered here and removed in onPause, so updates reach the views
        // only while the fragment is in front.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                messageReceiver, new IntentFilter("bt")
        );

        IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        getActivity().registerReceiver(mReceiver, intentFilter);

    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(mReceiver);
        super.onPause();
        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(messageReceiver);
        } catch (Exception ignored) {
        }
    }


    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each message is expected to be decimal digits; for example "72" shows as "72 bpm".
            int msg = Integer.parseInt(intent.getStringExtra("mesg"));
            textHeartValue.setText("");
            textHeartValue.setText(msg + " bpm");

            // Ranges: 0 picks bimg, 1 to 89 bslow, 90 to 159 bnorm, and 160 or more (or a negative
            // value) bfast; for example 120 picks bnorm.
            if (msg == 0) {
                imageHeart.setImageResource(R.drawable.bimg);
            } else if (msg > 0 && msg < 90) {
                imageHeart.setImageResource(R.drawable.bslow);
            } else if (msg >= 90 && msg < 160) {
                imageHeart.setImageResource(R.drawable.bnorm);
            } else {
                imageHeart.setImageResource(R.drawable.bfast);
            }
        }
    };


    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Only the linked device counts, not another paired device such as a headset.
            if (!device.getAddress().equals(BTClass.getSpinnerMac())) {
                return;
            }
            // Starts as false; an action that none of the branches match stores null, which
            // onResume treats as an unknown state.
            Boolean con = false;

            if (BluetoothDevice.ACTION_FOUND.equals(action)) {

                con = false;
            }else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {

                con = true;
                // The panel is updated at once while visible; onResume reads the stored state when
                // the fragment returns.
                ray.setVisibility(View.GONE);

            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {

                con = false;
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {

                con = false;
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {

                con = false;
                ray.setVisibility(View.VISIBLE);
            } else {
                con = null;
            }
            BTClass.setIsConnected(con);
        }
    };

}
