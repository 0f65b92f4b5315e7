/*
 * Checks that the Bluetooth reader turns a byte stream into whole lines. DeviceSim shadows the
 * RFCOMM socket; the device side sends text in arbitrary chunks, and every line ending in a
 * newline must come out once, in order, as the "mesg" extra of a local "bt" broadcast. Partial
 * lines must wait for their newline, even across many reads.
 */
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

    /**
     * Collects broadcast lines in arrival order, so the assertions check both the content and the
     * ordering.
     */
    private final List<String> messages = new ArrayList<>();

    @Before
    public void listen() {
        // The simulator is reset before the receiver is registered, so no state from an earlier
        // test leaks into the messages.
        DeviceSim.freshStart();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                messages.add(intent.getStringExtra("mesg"));
            }
        }, new IntentFilter("bt"));
    }

    @Test
    public void eachLineIsBroadcastOnceItsNewlineComesInWhateverChunks() throws Exception {
        DeviceSim.linkUp(false);
        // "7" alone has no newline, so nothing is broadcast until "2\n" completes "72".
        DeviceSim.deviceSends("7");
        DeviceSim.deviceSends("2\n");
        DeviceSim.deviceSends("98\n");
        assertEquals(Arrays.asList("72", "98"), messages);
        DeviceSim.deviceSends("4");
        DeviceSim.deviceSends("5");
        // This chunk completes "45", carries all of "60" and leaves "6" pending, which "1\n"
        // finishes as "61".
        DeviceSim.deviceSends("\n60\n6");
        DeviceSim.deviceSends("1\n");
        assertEquals(Arrays.asList("72", "98", "45", "60", "61"), messages);

        // a backlog longer than one read (256 bytes) and than the rest drained with it (1024)
        messages.clear();
        StringBuilder backlog = new StringBuilder();
        // The numbers 0 to 399, each followed by a newline, take 10·2 + 90·3 + 300·4 = 1490 bytes,
        // more than 256 + 1024.
        for (int value = 0; value < 400; value++) {
            backlog.append(value).append('\n');
        }
        DeviceSim.deviceSends(backlog.toString());
        // split drops the trailing empty string after the final newline, so exactly 400 values are
        // expected.
        assertEquals(Arrays.asList(backlog.toString().split("\n")), messages);
    }
}
