/*
 * Drives ChatActivity through DeviceSim's simulated Bluetooth link. A typed line that is sent
 * reaches the device's socket, and text the device sends followed by a newline shows up as a
 * received row. An empty line only raises a snackbar, and an ACL disconnect finishes the screen
 * only when it comes from the linked device. A second test builds ChatAdapter directly and checks
 * which message types get the received layout.
 */
package com.velverio.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velverio.controller.adapter.ChatAdapter;
import com.velverio.controller.adapter.ChatModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The Rfcomm shadow records the socket that BTconnection opens, so DeviceSim can feed its input
 * and read what the app wrote.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSim.Rfcomm.class)
public class ChatActivityTest {

    @Before
    public void start() {
        // Clears the static link state, the LocalBroadcastManager instance and the recorded
        // socket, so nothing from an earlier test leaks into this one.
        DeviceSim.freshStart();
    }

    /**
     * Uses getChildAt, so position counts laid-out child views; it matches the adapter position
     * only while the first row is on screen, as it is for these two rows.
     */
    private static String row(RecyclerView list, int position, int textId) {
        return ((TextView) list.getChildAt(position).findViewById(textId)).getText().toString();
    }

    @Test
    public void linesGoBothWaysAndADisconnectClosesTheTerminal() throws Exception {
        // Passing true puts CHAT_ACTIVITY in the BTconnection intent, and the protractor click
        // then starts the screen that the next line builds from the recorded intent.
        BTconnection connection = DeviceSim.linkUp(true).get();
        connection.findViewById(R.id.protractorView).performClick();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                shadowOf(connection).getNextStartedActivity()).setup().get();
        EditText line = chat.findViewById(R.id.chat_message);
        RecyclerView list = chat.findViewById(R.id.recycler_view_chat);

        line.setText("hello");
        chat.findViewById(R.id.chat_message_send).performClick();
        // An exact match, so the app writes the typed text with nothing added before or after it.
        assertEquals("hello", DeviceSim.deviceReceived());
        // The text and its terminator arrive as two separate chunks, and the rows are checked only
        // after the newline has been read.
        DeviceSim.deviceSends("hi there");
        DeviceSim.deviceSends("\n");
        assertEquals("hello", row(list, 0, R.id.item_chat_sent));
        assertEquals("hi there", row(list, 1, R.id.item_chat_received));

        line.setText("");
        chat.findViewById(R.id.chat_message_send).performClick();
        // The snackbar is posted through the main looper, so the test idles it until the view
        // exists, for about 5 s at most.
        DeviceSim.waitFor("the snackbar", () -> chat.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        assertEquals("Please enter you message",
                ((TextView) chat.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        // Still two rows, so the empty send added nothing to the list.
        assertEquals(2, list.getAdapter().getItemCount());

        // A disconnect from a different address must leave the terminal open; only the linked
        // device's address closes it.
        DeviceSim.aclOther(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        assertFalse(chat.isFinishing());
        DeviceSim.acl(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        assertTrue(chat.isFinishing());
    }

    @Test
    public void onlyReceivedRowsInAnyCaseUseTheReceivedLayout() {
        // Four rows: two received types that differ only in case, one SENT and one other type; the
        // expected flags below line up with them by index.
        ChatAdapter adapter = new ChatAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList(
                new ChatModel("in", "RECEIVED"), new ChatModel("in too", "received"),
                new ChatModel("out", "SENT"), new ChatModel("other", "NOTE"))), false);
        // The view holders need a real parent to inflate into, and a RecyclerView without a layout
        // manager cannot serve as one.
        RecyclerView parent = new RecyclerView(RuntimeEnvironment.getApplication());
        parent.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        boolean[] received = {true, true, false, false};
        for (int i = 0; i < received.length; i++) {
            // Asks the adapter for the view type first, as RecyclerView does, so the holder class
            // is the one that type selects.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            int textId = received[i] ? R.id.item_chat_received : R.id.item_chat_sent;
            assertEquals(received[i], holder instanceof ChatAdapter.ReceivedViewModel);
            // The text is looked up under the id of the expected layout, so a row built with the
            // wrong layout fails here or on the instanceof check.
            assertEquals(adapter.mValues.get(i).getMessage(),
                    ((TextView) holder.itemView.findViewById(textId)).getText().toString());
        }
    }
}
