package com.velverio.controller.helper;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DBUtils {

    /**
     * These patterns must match the ones UITestActivity queries with, or stored rows won't match
     * its date and time filters.
     */
    private static SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
    private static SimpleDateFormat tformat = new SimpleDateFormat("HH:mm", Locale.US);

    /**
     * Opens and closes the database for each entry. The GpsInternet column is always written as
     * "false". Synchronized: the USB threads and the main thread share the two formatters.
     */
    public static synchronized void AddLogData(Context mContext, String action, String logData) {
        String date, time;
        Date d = new Date();
        date = format.format(d);
        time = tformat.format(d);
        DB db = new DB(mContext);
        db.open();
        db.AddLogData(logData, action, date, time, "false");
        db.close();

    }
}
