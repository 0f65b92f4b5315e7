/*
 * Lets a user browse stored log entries for one day inside a time window, and wipe the log. The
 * screen holds three Calendar values, the chosen day and the start and end times, and shows them
 * on three labels. Tapping a label opens a date or time picker. Each pick updates its Calendar and
 * label, then starts a GetLogs task that queries DB off the main thread with the formatted day and
 * times and fills the ListView with one text row per entry. A clear button deletes every stored
 * row from both tables.
 */
package com.velverio.controller.helper;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.velverio.controller.R;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class UITestActivity extends AppCompatActivity {

    private ArrayList<String> nLogData;
    /**
     * These patterns match what DBUtils writes, yyyy/MM/dd and HH:mm, so the query's string
     * comparisons line up with the stored values.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
    private ListView logText;
    private TextView LogDate, StartTime, EndTime;
    /**
     * Date is used only for its day, and timeStart and timeEnd only for their hour and minute.
     * Each is read through the formatters when a query runs.
     */
    private Calendar Date, timeStart, timeEnd;
    private DatePickerDialog datePickerDialog;
    private TimePickerDialog StartTimePicker, EndTimePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uitest);

        logText = findViewById(R.id.logDataText);

        LogDate = findViewById(R.id.logDate);
        StartTime = findViewById(R.id.logStartTime);
        EndTime = findViewById(R.id.logEndTime);

        // All three start from the current moment, so the first window is the last hour of today.
        Date = Calendar.getInstance();
        timeStart = Calendar.getInstance();
        // Only hour and minute of timeStart are used later: an hour back, but not before this
        // day's 00:00, so the window never starts after it ends.
        if (timeStart.get(Calendar.HOUR_OF_DAY) == 0) {
            // At 00:40 the window becomes 00:00 to 00:40; at 14:25 it becomes 13:25 to 14:25.
            timeStart.set(Calendar.MINUTE, 0);
        } else {
            timeStart.add(Calendar.HOUR_OF_DAY, -1);
        }
        timeEnd = Calendar.getInstance();

        findViewById(R.id.logClearAll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This runs on the main thread and leaves the shown list as it is; only the next
                // query reflects the emptied tables.
                DB db = new DB(UITestActivity.this);
                db.open();
                db.DeleteAllDetails();
                db.close();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Listeners and labels are set on every start, so returning to the screen rewrites the
        // labels from the current Calendar values.
        LogDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog is built once, seeded from Date, and then reused. Later taps just
                // show it again, still on the day last picked.
                if (datePickerDialog == null) {
                    datePickerDialog = new DatePickerDialog(UITestActivity.this, dateSetListner, Date.get(Calendar.YEAR), Date.get(Calendar.MONTH), Date.get(Calendar.DAY_OF_MONTH));
                    // Caps the picker at the current moment, so no future day can be chosen.
                    datePickerDialog.getDatePicker().setMaxDate(new java.util.Date().getTime());
                    if (!datePickerDialog.isShowing()) {
                        datePickerDialog.show();
                    }
                } else {
                    if (!datePickerDialog.isShowing()) {
                        datePickerDialog.show();
                    }
                }

            }
        });

        StartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (StartTimePicker == null) {

                    // The false argument shows a 12-hour clock. The listener still receives a 0–23
                    // hour, which is what timeStart and the HH:mm format use.
                    StartTimePicker = new TimePickerDialog(UITestActivity.this, startTimeSet, timeStart.get(Calendar.HOUR_OF_DAY), timeStart.get(Calendar.MINUTE), false);
                    if (!StartTimePicker.isShowing()) {
                        StartTimePicker.show();
                    }
                } else {
                    if (!StartTimePicker.isShowing()) {
                        StartTimePicker.show();
                    }
                }

            }
        });

        EndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (EndTimePicker == null) {

                    EndTimePicker = new TimePickerDialog(UITestActivity.this, endTimeSet, timeEnd.get(Calendar.HOUR_OF_DAY), timeEnd.get(Calendar.MINUTE), false);
                    if (!EndTimePicker.isShowing()) {
                        EndTimePicker.show();
                    }
                } else {
                    if (!EndTimePicker.isShowing()) {
                        EndTimePicker.show();
                    }
                }

            }
        });

        LogDate.setText(String.format("Date : %s", dateFormat.format(Date.getTime())));
        StartTime.setText(String.format("Start Time : %s", timeFormat.format(timeStart.getTime())));
        EndTime.setText(String.format("End Time : %s", timeFormat.format(timeEnd.getTime())));

    }

    private DatePickerDialog.OnDateSetListener dateSetListner = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int y, int m, int d) {
            // Setting year, month and day separately leaves hour and minute untouched. The
            // picker's month is zero-based, as Calendar.MONTH is.
            if (LogDate != null) {
                Date.set(Calendar.YEAR, y);
                Date.set(Calendar.MONTH, m);
                Date.set(Calendar.DAY_OF_MONTH, d);
                LogDate.setText(String.format("Date : %s", dateFormat.format(Date.getTime())));

                // Each pick launches a fresh task with all three current values, since an
                // AsyncTask runs only once.
                new GetLogs(UITestActivity.this).execute(dateFormat.format(Date.getTime()), timeFormat.format(timeStart.getTime()), timeFormat.format(timeEnd.getTime()));
            }
        }
    };


    private TimePickerDialog.OnTimeSetListener startTimeSet = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int h, int m) {
            if (StartTime != null) {
                timeStart.set(Calendar.HOUR_OF_DAY, h);
                timeStart.set(Calendar.MINUTE, m);
                StartTime.setText(String.format("Start Time : %s", timeFormat.format(timeStart.getTime())));
                // Changing only the start still requeries with the stored day and end, so the list
                // follows all three labels.
                new GetLogs(UITestActivity.this).execute(dateFormat.format(Date.getTime()), timeFormat.format(timeStart.getTime()), timeFormat.format(timeEnd.getTime()));
            }
        }
    };

    private TimePickerDialog.OnTimeSetListener endTimeSet = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int h, int m) {
            if (EndTime != null) {
                timeEnd.set(Calendar.HOUR_OF_DAY, h);
                timeEnd.set(Calendar.MINUTE, m);
                EndTime.setText(String.format("End Time : %s", timeFormat.format(timeEnd.getTime())));
                new GetLogs(UITestActivity.this).execute(dateFormat.format(Date.getTime()), timeFormat.format(timeStart.getTime()), timeFormat.format(timeEnd.getTime()));
            }
        }
    };

    /**
     * The task is static and holds the activity through a WeakReference, so it keeps no strong
     * link to the activity. Each mContext.get() reaches the screen through that reference.
     */
    private static class GetLogs extends AsyncTask<String, Void, ArrayList<String>> {

        private static final String TAG = GetLogs.class.getSimpleName();

        private WeakReference<UITestActivity> mContext;
        private ProgressDialog mDialog;
        private DB db;

        GetLogs(UITestActivity mContext) {
            this.mContext = new WeakReference<>(mContext);
            // The constructor runs on the main thread inside a picker callback, so the dialog
            // exists before onPreExecute shows it.
            mDialog = new ProgressDialog(mContext);
            mDialog.setIndeterminate(true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!mDialog.isShowing()) {
                mDialog.show();
            }
        }

        @Override
        protected void onPostExecute(ArrayList<String> arrayList) {
            super.onPostExecute(arrayList);
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            // A null list leaves the previous adapter in place; otherwise a new ArrayAdapter
            // replaces whatever the ListView showed.
            if (arrayList != null) {
                ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext.get(), android.R.layout.simple_list_item_1, arrayList);
                mContext.get().logText.setAdapter(adapter);
            }

        }

        @Override
        protected ArrayList<String> doInBackground(String... strings) {

            Log.d(TAG, "doInBackground: Started");

            // A new list is made for each query, so entries from an earlier window are not kept.
            mContext.get().nLogData = new ArrayList<>();

            db = new DB(mContext.get());
            db.open();
            // arguments: date, start time, end time
            Cursor cursor = db.getLogData(strings[0], strings[1], strings[2]);
            Log.d(TAG, "doInBackground: Cursor count : " + cursor.getCount());

            // The cursor starts before the first row, so moving once per counted row visits each
            // row exactly once.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToNext();
                Log.d(TAG, "doInBackground: " + cursor.getString(1));
                // Indexes follow the column order in DB.getLogData: log text, action, date, time.
                // The fifth column is fetched but not shown, and each row becomes Service, Process
                // and DateTime lines.
                mContext.get().nLogData.add(String.format("Service : %s, \nProcess: %s,\nDateTime : %s, %s, \n", cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
            }
            cursor.close();
            db.close();


            // Returns the activity's own list, which onPostExecute then hands to the adapter.
            return mContext.get().nLogData;
        }
    }

}
