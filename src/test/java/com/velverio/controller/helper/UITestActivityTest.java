/*
 * Covers the log screen of UITestActivity and the DB time-window query behind it. The first test
 * adds two rows through DBUtils and picks 00:00 and 23:59 in the two TimePickerDialogs. It then
 * expects both rows listed, and none after Clear All. The second test writes rows to DB directly
 * and checks that getLogData(date, start, end) keeps that date's rows whose time lies within both
 * ends, inclusive.
 */
package com.velverio.controller.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.ListView;

import com.velverio.controller.DeviceSim;
import com.velverio.controller.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UITestActivityTest {

    private UITestActivity screen;

    /**
     * Clicks a time label, takes the dialog it opened, sets the time and confirms, just as a user
     * would.
     */
    private void pick(int label, int hour, int minute) {
        screen.findViewById(label).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * The list may fill after the pick returns, so this idles the main looper until the count
     * matches; it throws an AssertionError after about 5 s.
     */
    private int rowsShown(int expected) throws InterruptedException {
        ListView list = screen.findViewById(R.id.logDataText);
        DeviceSim.waitFor(expected + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == expected);
        return list.getAdapter().getCount();
    }

    @Test
    public void todaysRowsBetweenThePickedTimesAndClearAll() throws Exception {
        // Both rows are stamped when written, and the test expects a window from 00:00 to 23:59 to
        // cover them.
        DBUtils.AddLogData(RuntimeEnvironment.getApplication(), "Device", "Endpoint In");
        DBUtils.AddLogData(RuntimeEnvironment.getApplication(), "USB", "data-length/read: 2");
        screen = Robolectric.buildActivity(UITestActivity.class).setup().get();

        pick(R.id.logStartTime, 0, 0);
        pick(R.id.logEndTime, 23, 59);
        assertEquals(2, rowsShown(2));
        String first = ((ListView) screen.findViewById(R.id.logDataText)).getAdapter().getItem(0).toString();
        // The listed text puts the second argument as Service and the first as Process;
        // AddLogData("Device", "Endpoint In") reads "Service : Endpoint In, Process: Device".
        assertTrue(first, first.startsWith("Service : Endpoint In, \nProcess: Device,"));

        screen.findViewById(R.id.logClearAll).performClick();
        // Picking a time again refreshes the list, which must now be empty.
        pick(R.id.logEndTime, 23, 59);
        assertEquals(0, rowsShown(0));
    }

    @Test
    public void windowTakesThatDateBetweenBothTimesInclusive() {
        DB db = new DB(RuntimeEnvironment.getApplication()).open();
        // Arguments go in the order text, tag, date, time and flag; getString(0) below reads the
        // text back.
        db.AddLogData("early", "A", "2026/01/02", "09:04", "false");
        db.AddLogData("start", "A", "2026/01/02", "09:05", "false");
        db.AddLogData("end", "A", "2026/01/02", "10:00", "false");
        db.AddLogData("late", "A", "2026/01/02", "10:01", "false");
        db.AddLogData("next day", "A", "2026/01/03", "09:30", "false");
        List<String> found = new ArrayList<>();
        // Asks for the window 09:05 to 10:00: 09:04 and 10:01 fall outside it, and the next-day
        // row is excluded by its date.
        try (Cursor c = db.getLogData("2026/01/02", "09:05", "10:00")) {
            while (c.moveToNext()) {
                found.add(c.getString(0));
            }
        }
        db.close();
        assertEquals(List.of("start", "end"), found);
    }
}
