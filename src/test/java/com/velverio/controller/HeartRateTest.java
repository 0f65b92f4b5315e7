/*
 * Checks how MainActivity shows heart-rate values. Values read from the linked device, each ended
 * by a newline, appear as "N bpm" with a heart image chosen by range. rangeBoundaries skips the
 * link and sends the local "bt" broadcast with a "mesg" extra directly. It expects 1 and 89 slow,
 * 90 and 159 normal, 160 fast and -1 fast, while 0 gives the plain image. A disconnect of the
 * linked device shows an overlay whose cancel button reopens BTconnection and finishes the screen.
 */
package com.velverio.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSim.Rfcomm.class)
public class HeartRateTest {

    /**
     * Assigned in each test before the helpers read it.
     */
    private MainActivity screen;

    @Before
    public void start() {
        DeviceSim.freshStart();
    }

    private String shown() {
        return ((TextView) screen.findViewById(R.id.text_heatValue)).getText().toString();
    }

    private int heartImage() {
        // Identifies the image by the resource it was created from, as the Robolectric drawable
        // shadow records it.
        return shadowOf(((ImageView) screen.findViewById(R.id.gif_heart)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Sends the value and its newline as two chunks; each call returns only after the app's reader
     * has drained the pipe and is waiting again.
     */
    private void deviceSendsValue(String value) throws Exception {
        DeviceSim.deviceSends(value);
        DeviceSim.deviceSends("\n");
    }

    @Test
    public void valuesFromTheLinkedDeviceShowWithTheirRangeImage() throws Exception {
        // The link is made first, so MainActivity starts with a connection already known; the
        // BTconnection controller returned here is not needed.
        DeviceSim.linkUp(false);
        screen = Robolectric.buildActivity(MainActivity.class).setup().get();

        deviceSendsValue("72");
        assertEquals("72 bpm", shown());
        assertEquals(R.drawable.bslow, heartImage());
        deviceSendsValue("120");
        // 120 lies between 90 and 159, so it takes the normal image.
        assertEquals(R.drawable.bnorm, heartImage());
        deviceSendsValue("0");
        assertEquals(R.drawable.bimg, heartImage());
        deviceSendsValue("175");
        assertEquals("175 bpm", shown());
        assertEquals(R.drawable.bfast, heartImage());

        View overlay = screen.findViewById(R.id.ray);
        // Hidden while the link is up; only the linked address's disconnect shows it.
        assertEquals(View.GONE, overlay.getVisibility());
        DeviceSim.aclOther(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        assertEquals(View.GONE, overlay.getVisibility());
        DeviceSim.acl(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        screen.findViewById(R.id.cancel).performClick();
        // Cancel starts BTconnection again.
        assertEquals(BTconnection.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void rangeBoundaries() {
        screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] values = {"1", "89", "90", "159", "160", "-1"};
        int[] images = {R.drawable.bslow, R.drawable.bslow, R.drawable.bnorm, R.drawable.bnorm,
                R.drawable.bfast, R.drawable.bfast};
        for (int i = 0; i < values.length; i++) {
            // freshStart nulled the LocalBroadcastManager singleton, so this is the instance
            // MainActivity registered with during setup.
            LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent("bt").putExtra("mesg", values[i]));
            // Delivery runs through the main looper, so the image is read only after idling it.
            shadowOf(Looper.getMainLooper()).idle();
            // The value is the failure message, so a failing boundary names itself.
            assertEquals(values[i], images[i], heartImage());
        }
    }
}
