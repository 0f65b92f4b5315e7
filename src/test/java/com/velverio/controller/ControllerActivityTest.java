/*
 * Opens ControllerActivity over the same simulated Bluetooth link with the chat flag off. The test
 * reveals the digit row with the scroll indicator and presses three buttons, checking that each
 * swaps its image while held and restores it on release. It then checks that their characters
 * reach the device in press order. After the linked device's ACL disconnect, a press still swaps
 * images but sends nothing, and the screen finishes.
 */
package com.velverio.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSim.Rfcomm.class)
public class ControllerActivityTest {

    /**
     * Set in the test before press() and image() use it; both helpers read views from it.
     */
    private ControllerActivity pad;

    @Before
    public void start() {
        DeviceSim.freshStart();
    }

    private int image(int id) {
        // Robolectric records which resource a drawable was inflated from, so the image is
        // identified by its resource id.
        return shadowOf(((ImageView) pad.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Presses and releases a button; checks its image while pressed and after. */
    private void press(int id, int pressedImage, int idleImage) {
        View button = pad.findViewById(id);
        // MotionEvent.obtain takes downTime, eventTime, action, x, y and metaState; the touch
        // lands at (1,1) inside the button, and the release comes 50 ms after it.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(pressedImage, image(id));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(idleImage, image(id));
    }

    @Test
    public void padSendsItsCharactersWhileConnected() throws Exception {
        // False makes the protractor click start the pad instead of the chat terminal.
        BTconnection connection = DeviceSim.linkUp(false).get();
        connection.findViewById(R.id.protractorView).performClick();
        pad = Robolectric.buildActivity(ControllerActivity.class,
                shadowOf(connection).getNextStartedActivity()).setup().get();

        View digits = pad.findViewById(R.id.ll_digits);
        View indicator = pad.findViewById(R.id.scrollIndicatorDown);
        // The digit row starts hidden, and each indicator click toggles it.
        assertEquals(View.GONE, digits.getVisibility());
        indicator.performClick();
        assertEquals(View.VISIBLE, digits.getVisibility());

        press(R.id.iv_a, R.drawable._a_, R.drawable.a);
        press(R.id.iv_up, R.drawable._u, R.drawable.u);
        press(R.id.iv_seven, R.drawable._7_, R.drawable.seven);
        // One character per press in press order, with nothing sent on release, so three presses
        // give exactly three characters.
        assertEquals("aU7", DeviceSim.deviceReceived());
        indicator.performClick();
        assertEquals(View.GONE, digits.getVisibility());

        // A disconnect from another paired device must not close the pad.
        DeviceSim.aclOther(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        assertFalse(pad.isFinishing());
        DeviceSim.acl(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        // After the linked device drops, the button still animates but nothing reaches the socket.
        press(R.id.iv_b, R.drawable._b_, R.drawable.b);
        assertEquals("", DeviceSim.deviceReceived());
        assertTrue(pad.isFinishing());
    }
}
