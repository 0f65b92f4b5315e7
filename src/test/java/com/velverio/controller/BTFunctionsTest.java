package com.velverio.controller;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSim.Rfcomm.class)
public class BTFunctionsTest {

    private final List<String> messages = new ArrayList<>();

    @Before
    public void listen() {
        DeviceSim.freshStart();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                messages.add(intent.getStringExtra("mesg"));
            }
        }, new IntentFilter("bt"));
    }

    @Test
    public void eachMessageIsAFirstChunkAndASecondOneEndingTheLine() throws Exception {
        DeviceSim.linkUp(false);
        DeviceSim.deviceSends("7");
        DeviceSim.deviceSends("2\n");
        DeviceSim.deviceSends("98\n");
        assertEquals(Arrays.asList("72"), messages);
        DeviceSim.deviceSends("\n");
        DeviceSim.deviceSends("4");
        DeviceSim.deviceSends("5");
        assertEquals(Arrays.asList("72", "98", ""), messages);
    }
}
