/*
 * Turns touches on a control pad of arrows, letter keys and digit keys into one-character
 * Bluetooth messages, and closes itself when the linked device drops. onCreate wires each key view
 * to onTouch, builds the character table and fetches the shared sender from BTClass. onTouch swaps
 * each key's pressed or released image and passes that key's character to commands. commands sends
 * only when a sender exists and the shared connection flag is TRUE. A broadcast receiver,
 * registered in onResume and removed in onPause, writes that flag back into BTClass on ACL connect
 * and disconnect events for the device whose address matches BTClass.getSpinnerMac().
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
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.velverio.controller.Bluetooth.BTClass;
import com.velverio.controller.Bluetooth.BTFunctions;

/**
 * Acts as the touch listener for every key view, so one onTouch method dispatches all keys by view
 * id, while the indicator arrow uses a separate click listener.
 */
public class ControllerActivity extends AppCompatActivity implements View.OnTouchListener {

    // views/controllers
    private ImageView
            indicator, UP, DOWN, LEFT, RIGHT, CENTER,
            buttonA, buttonB, buttonC, buttonD, buttonE, buttonF, buttonG, buttonH, buttonOne, buttonTwo, buttonThree,
            buttonFour, buttonFive, buttonSix, buttonSeven, buttonEight, buttonNine, buttonZero;
    /**
     * Row of digit keys that the indicator arrow shows and hides; its starting visibility comes
     * from the layout, not from this class.
     */
    private LinearLayout llDigits;
    /**
     * Sender read once in messageInit. If BTClass had none at that moment it stays null for the
     * life of this activity, and commands then drops every key press.
     */
    private BTFunctions function;
    private RelativeLayout lay;
    /**
     * Lookup table that onTouch reads by fixed index; each key sends the entry at its index as a
     * one-character string.
     */
    private Character[] characters;
    /**
     * Rebuilt on each onResume and holds the two ACL actions the receiver listens for.
     */
    private IntentFilter filter;
    private static final String TAG = "ControllerActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_controller);

        // Must run before anything else touches the view fields, because onTouch and the indicator
        // listener dereference them without null checks.
        initUI();
        // The indices are hard-coded in onTouch, so inserting or reordering entries changes what
        // each key sends. For example, the up arrow reads index 10 and sends "U", the down arrow
        // reads index 8 and sends "D", and the zero key reads index 22 and sends "0".
        characters = new Character[]{'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'D', 'R', 'U', 'L', 'C', '1', '2', '3', '4', '5', '6', '7', '8', '9', '0'};
        // The sender is fetched only here, not on resume, so a sender created later in BTClass is
        // not picked up by an already-created activity.
        messageInit();
    }


    /**
     * Copies the shared sender only if one exists; otherwise function keeps its current value,
     * which is null on first creation.
     */
    private void messageInit() {
        if (BTClass.getBtFunctions() != null) {
            function = BTClass.getBtFunctions();
        }
    }

    /**
     * Shows the pressed image on ACTION_DOWN and restores the normal image on ACTION_UP. It
     * returns true for every matched key so the view keeps receiving the rest of the gesture; an
     * unmatched id returns false. ACTION_CANCEL matches no branch, so the image is reset only by
     * ACTION_UP.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        if (id == R.id.iv_up) {
            // The arrow and center keys also send on ACTION_MOVE, so holding and sliding a finger
            // resends the command on every move event, not just once per press.
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                UP.setImageDrawable(getResources().getDrawable(R.drawable._u));
                commands(characters[10]);
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                UP.setImageDrawable(getResources().getDrawable(R.drawable._u));
                commands(characters[10]);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                UP.setImageDrawable(getResources().getDrawable(R.drawable.u));
            }
            return true;
        }
        if (id == R.id.iv_a) {
            Log.d(TAG, "onTouch: a");
            // The letter and digit keys ignore ACTION_MOVE, so each press sends its character
            // exactly once, on the down event.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                buttonA.setImageDrawable(getResources().getDrawable(R.drawable._a_));
                commands(characters[0]);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                buttonA.setImageDrawable(getResources().getDrawable(R.drawable.a));
            }
            return true;
        }
        if (id == R.id.iv_down) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                DOWN.setImageDrawable(getResources().getDrawable(R.drawable._d_));
                // The down arrow reads index 8, which holds 'D'.
                commands(characters[8]);
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                DOWN.setImageDrawable(getResources().getDrawable(R.drawable._d_));
                commands(characters[8]);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                DOWN.setImageDrawable(getResources().getDrawable(R.drawable.d_));
            }
            return true;
        }
        if (id == R.id.iv_left) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                LEFT.setImageDrawable(getResources().getDrawable(R.drawable._l));
                // The left arrow reads index 11, which holds 'L'.
                commands(characters[11]);
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                LEFT.setImageDrawable(getResources().getDrawable(R.drawable._l));
                commands(characters[11]);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                LEFT.setImageDrawable(getResources().getDrawable(R.drawable.l));
            }
            return true;
        }
        if (id == R.id.iv_right) {

            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                RIGHT.setImageDrawable(getResources().getDrawable(R.drawable._r));
                // The right arrow reads index 9, which holds 'R'.
                commands(characters[9]);
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                RIGHT.setImageDrawable(getResources().getDrawable(R.drawable._r));
                commands(characters[9]);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                RIGHT.setImageDrawable(getResources().getDrawable(R.drawable.r));
            }

            return true;
        }
        if (id == R.id.iv_center) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                CENTER.setImageDrawable(getResources().getDrawable(R.drawable._c_));
                // The center key reads index 12, which holds 'C'.
                commands(characters[12]);
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                CENTER.setImageDrawable(getResources().getDrawable(R.drawable._c_));
                commands(characters[12]);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                CENTER.setImageDrawable(getResources().getDrawable(R.drawable.c_));
            }
            return true;
        }
        if (id == R.id.iv_b) {
            Log.d(TAG, "onTouch: b");
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                buttonB.setImageDrawable(getResources().getDrawable(R.drawable._b_));
                commands(characters[1]);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                buttonB.setImageDrawable(getResources().getDrawable(R.drawable.b));
            }

            return true;
        }
        if (id == R.id.iv_c) {
            Log.d(TAG, "onTouch: c");
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                buttonC.setImageDrawable(getResources().getDrawable(R.drawable._alpha_c));
                commands(characters[2]);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                buttonC.setImageDrawable(getResources().getDrawable(R.drawable.alpha_c));
            }

            return true;
        }
        if (id == R.id.iv_d) {
            Log.d(TAG, "onTouch: d");
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                buttonD.setImageDrawable(getResources().getDrawable(R.drawable._alpha_d));
                commands(characters[3]);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                buttonD.setImageDrawable(getResources().getDrawable(R.drawable.alpha_d));
            }

            return true;
        }
        if (id == R.id.iv_e) {
            Log.d(TAG, "onTouch: e");
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                buttonE.setImageDrawable(getResources().getDrawable(R.drawable._e_));
                commands(characters[4]);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                buttonE.setImageDrawable(getResources().getDrawable(R.drawable.e));
            }

            return true;
        }
        if (id == R.id.iv_f) {
            Log.d(TAG, "onTouch: f");
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                buttonF.setImageDrawable(getResources().getDrawable(R.drawable._f_));
                commands(characters[5]);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                buttonF.setImageDrawable(getResources().getDrawable(R.drawable.f));
            }

            return true;
        }
        if (id == R.id.iv_g) {
            Log.d(TAG, "onTouch: g");
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                buttonG.setImageDrawable(getResources().getDrawable(R.drawable._g_));
                commands(characters[6]);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                buttonG.setImageDrawable(getResources().getDrawable(R.drawable.g));
            }

            return true;
        }
        if (id == R.id.iv_h) {
            Log.d(TAG, "onTouch: h");
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                buttonH.setImageDrawable(getResources().getDrawable(R.drawable._h_));
                commands(characters[7]);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                buttonH.setImageDrawable(getResources().getDrawable(R.drawable.h));
            }

            return true;
        }
        if (id == R.id.iv_one) {
            Log.d(TAG, "onTouch: 1");
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                buttonOne.setImageDrawable(getResources().getDrawable(R.drawable._1_));
                // The digit keys start at index 13 for '1' and rise by one per digit, so nine
                // reads index 21.
                commands(characters[13]);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                buttonOne.setImageDrawable(getResources().getDrawable(R.drawable.one));
            }

            return true;
        }
        if (id == R.id.iv_two) {
            Log.d(TAG, "onTouch: 2");
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                buttonTwo.setImageDrawable(getResources().getDrawable(R.drawable._2_));
                commands(characters[14]);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                buttonTwo.setImageDrawable(getResources().getDrawable(R.drawable.two));
            }

            return true;
        }
        if (id == R.id.iv_three) {
            Log.d(TAG, "onTouch: 3");
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                buttonThree.setImageDrawable(getResources().getDrawable(R.drawable._3_));
                commands(characters[15]);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                buttonThree.setImageDrawable(getResources().getDrawable(R.drawable.three));
            }

            return true;
        }
        if (id == R.id.iv_four) {
            Log.d(TAG, "onTouch: 4");
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                buttonFour.setImageDrawable(getResources().getDrawable(R.drawable._4_));
                commands(characters[16]);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                buttonFour.setImageDrawable(getResources().getDrawable(R.drawable.four));
            }

            return true;
        }
        if (id == R.id.iv_five) {
            Log.d(TAG, "onTouch: 5");
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                buttonFive.setImageDrawable(getResources().getDrawable(R.drawable._5_));
                commands(characters[17]);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                buttonFive.setImageDrawable(getResources().getDrawable(R.drawable.five));
            }

            return true;
        }
        if (id == R.id.iv_six) {
            Log.d(TAG, "onTouch: 6");
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                buttonSix.setImageDrawable(getResources().getDrawable(R.drawable._6_));
                commands(characters[18]);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                buttonSix.setImageDrawable(getResources().getDrawable(R.drawable.six));
            }

            return true;
        }
        if (id == R.id.iv_seven) {
            Log.d(TAG, "onTouch: 7");
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                buttonSeven.setImageDrawable(getResources().getDrawable(R.drawable._7_));
                commands(characters[19]);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                buttonSeven.setImageDrawable(getResources().getDrawable(R.drawable.seven));
            }

            return true;
        }
        if (id == R.id.iv_eight) {
            Log.d(TAG, "onTouch: 8");
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                buttonEight.setImageDrawable(getResources().getDrawable(R.drawable._8_));
                commands(characters[20]);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                buttonEight.setImageDrawable(getResources().getDrawable(R.drawable.eight));
            }

            return true;
        }
        if (id == R.id.iv_nine) {
            Log.d(TAG, "onTouch: 9");
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                buttonNine.setImageDrawable(getResources().getDrawable(R.drawable._9_));
                commands(characters[21]);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                buttonNine.setImageDrawable(getResources().getDrawable(R.drawable.nine));
            }

            return true;
        }
        if (id == R.id.iv_zero) {
            Log.d(TAG, "onTouch: 9");
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                buttonZero.setImageDrawable(getResources().getDrawable(R.drawable._0_));
                // Zero is the last table entry, index 22.
                commands(characters[22]);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                buttonZero.setImageDrawable(getResources().getDrawable(R.drawable.zero));
            }
            return true;
        }
        // Any other view id is left unconsumed, so that view's default touch handling still runs.
        return false;
    }

    /**
     * Sends c as a one-character string only when a sender exists and BTClass reports the flag as
     * exactly TRUE. A null flag, meaning an unknown state, or a FALSE flag silently drops the key
     * press; nothing is queued or retried.
     */
    private void commands(char c) {
        if (function != null) {
            Log.i(TAG, "commands: ");
            // This null check is needed because the flag is a Boolean that the receiver can set to
            // null, and unboxing null in the next condition would throw.
            if (BTClass.getIsConnected() != null) {
                if (BTClass.getIsConnected()) {
                    function.sendMessage(String.valueOf(c));
                    Log.i(TAG, "commands: " + c + " , " + BTClass.getIsConnected());
                }
            }
        }

    }

    /**
     * This registration pairs with the unregister in onPause, so the receiver is active only while
     * the activity is in the foreground. Connection changes that happen while paused are not
     * recorded by this class.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Register for broadcasts when a device is connected.
        filter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);

        //this indicates if your device is disconnected
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

        registerReceiver(mReceiver, filter);
    }


    /**
     * Unregistering here keeps registrations balanced, since each onResume registers the same
     * receiver again.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Unregister the connection state receiver.
        unregisterReceiver(mReceiver);
    }


    /**
     * Looks up each key view and points its touch events at onTouch. The indicator arrow instead
     * gets a click handler that toggles the digit row.
     */
    private void initUI() {

        indicator = findViewById(R.id.scrollIndicatorDown);

        // letter and digit buttons
        buttonA = findViewById(R.id.iv_a);
        buttonA.setOnTouchListener(this);

        llDigits = findViewById(R.id.ll_digits);

        buttonB = findViewById(R.id.iv_b);
        buttonB.setOnTouchListener(this);

        buttonC = findViewById(R.id.iv_c);
        buttonC.setOnTouchListener(this);

        buttonD = findViewById(R.id.iv_d);
        buttonD.setOnTouchListener(this);

        buttonE = findViewById(R.id.iv_e);
        buttonE.setOnTouchListener(this);

        buttonF = findViewById(R.id.iv_f);
        buttonF.setOnTouchListener(this);

        buttonG = findViewById(R.id.iv_g);
        buttonG.setOnTouchListener(this);

        buttonH = findViewById(R.id.iv_h);
        buttonH.setOnTouchListener(this);

        buttonOne = findViewById(R.id.iv_one);
        buttonOne.setOnTouchListener(this);

        buttonTwo = findViewById(R.id.iv_two);
        buttonTwo.setOnTouchListener(this);

        buttonThree = findViewById(R.id.iv_three);
        buttonThree.setOnTouchListener(this);

        buttonFour = findViewById(R.id.iv_four);
        buttonFour.setOnTouchListener(this);

        buttonFive = findViewById(R.id.iv_five);
        buttonFive.setOnTouchListener(this);

        buttonSix = findViewById(R.id.iv_six);
        buttonSix.setOnTouchListener(this);

        buttonSeven = findViewById(R.id.iv_seven);
        buttonSeven.setOnTouchListener(this);

        buttonEight = findViewById(R.id.iv_eight);
        buttonEight.setOnTouchListener(this);

        buttonNine = findViewById(R.id.iv_nine);
        buttonNine.setOnTouchListener(this);

        buttonZero = findViewById(R.id.iv_zero);
        buttonZero.setOnTouchListener(this);

        // arrows
        UP = findViewById(R.id.iv_up);
        UP.setOnTouchListener(this);

        // initialize the "down" arrow
        DOWN = findViewById(R.id.iv_down);
        DOWN.setOnTouchListener(this);

        // initialize left arrow
        LEFT = findViewById(R.id.iv_left);
        LEFT.setOnTouchListener(this);

        // initialize right arrow
        RIGHT = findViewById(R.id.iv_right);
        RIGHT.setOnTouchListener(this);

        //Center arrow
        CENTER = findViewById(R.id.iv_center);
        CENTER.setOnTouchListener(this);

        // Toggles llDigits between GONE and VISIBLE and flips the arrow icon to match: the icon
        // points up while the digits show and down while they are hidden. A row left INVISIBLE
        // matches neither branch, so the click does nothing.
        indicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (llDigits.getVisibility() == View.GONE) {
                    llDigits.setVisibility(View.VISIBLE);
                    indicator.setImageDrawable(getResources().getDrawable(android.R.drawable.arrow_up_float));
                } else if (llDigits.getVisibility() == View.VISIBLE) {
                    indicator.setImageDrawable(getResources().getDrawable(android.R.drawable.arrow_down_float));
                    llDigits.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Ignores events for any device whose address differs from BTClass.getSpinnerMac(). For the
     * matching device it maps the action to a connection flag and stores it in BTClass: connected
     * gives true, and disconnected gives false and also closes the activity. Any action outside
     * the listed ones gives null, which commands treats as not connected.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Only the linked device counts, not another paired device such as a headset.
            if (!device.getAddress().equals(BTClass.getSpinnerMac())) {
                return;
            }
            // The flag starts as false, so the branches that only show a toast still write false
            // to BTClass.
            Boolean isConnected = false;
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                Toast.makeText(ControllerActivity.this, "found", Toast.LENGTH_SHORT).show();
            } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                isConnected = true;
                Toast.makeText(ControllerActivity.this, "connected", Toast.LENGTH_SHORT).show();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                Toast.makeText(ControllerActivity.this, "discovery", Toast.LENGTH_SHORT).show();
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
                Toast.makeText(ControllerActivity.this, "disconnect request", Toast.LENGTH_SHORT).show();
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                isConnected = false;
                Toast.makeText(ControllerActivity.this, "Bluetooth device is disconnected", Toast.LENGTH_SHORT).show();
                // Closes the controller screen. The flag write below still runs, because finish
                // only schedules the end of the activity.
                finish();
            } else {
                isConnected = null;
            }
            // Every event that passes the address check overwrites the shared flag that commands
            // reads, including events that set it to null.
            BTClass.setIsConnected(isConnected);
        }
    };
}
