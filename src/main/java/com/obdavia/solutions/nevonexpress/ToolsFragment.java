/*
 * Wires each tool entry in the Tools layout to an activity. onCreateView registers this fragment
 * as the click listener of every id in ENTRIES. onClick then turns the clicked id into an Intent
 * and starts it. The four converter entries all open UnitArea and differ only in a type string
 * extra. Bluetooth remote and Bluetooth serial both open BTconnection, and only serial adds the
 * CHAT_ACTIVITY flag.
 */
package com.obdavia.solutions.nevonexpress;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.android.calculator.u_converter.UnitArea;
import com.obdavia.solutions.nevonexpress.ocr.QRBarcodeActivity;
import com.velverio.controller.BTconnection;
import com.velverio.controller.helper.UITestActivity;
import com.velverio.controller.usb.UsbTerminalActivity;

/**
 * The Tools tab: each entry opens one of the app's tools.
 */
public class ToolsFragment extends Fragment implements View.OnClickListener {

    /**
     * Every id listed here must exist in tools_fragment, because findViewById returns null for a
     * missing id and setting the listener would then throw. Each id also needs a case in onClick,
     * or its tap does nothing.
     */
    private static final int[] ENTRIES = {R.id.tools_resistor, R.id.tools_area, R.id.tools_length,
            R.id.tools_weight, R.id.tools_temperature, R.id.tools_qr_bar, R.id.tools_heart_rate,
            R.id.tools_bt_remote, R.id.tools_bt_serial, R.id.tools_usb_serial, R.id.tools_usb_log};

    public ToolsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tools_fragment, container, false);
        for (int id : ENTRIES)
            view.findViewById(id).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Each case assigns intent, and the default returns, so startActivity below only runs with
        // an Intent that has been set.
        switch (v.getId()) {
            case R.id.tools_resistor:
                intent = new Intent(getActivity(), obdavia.solutions.resistorcalculator.MainActivity.class);
                break;
            case R.id.tools_area:
                // The four converter cases differ only in this string: "Area", "Length", "Weight"
                // or "Temperature".
                intent = converter("Area");
                break;
            case R.id.tools_length:
                intent = converter("Length");
                break;
            case R.id.tools_weight:
                intent = converter("Weight");
                break;
            case R.id.tools_temperature:
                intent = converter("Temperature");
                break;
            case R.id.tools_qr_bar:
                intent = new Intent(getActivity(), QRBarcodeActivity.class);
                break;
            case R.id.tools_heart_rate:
                intent = new Intent(getActivity(), com.velverio.controller.MainActivity.class);
                break;
            case R.id.tools_bt_remote:
                intent = new Intent(getActivity(), BTconnection.class);
                break;
            case R.id.tools_bt_serial:
                // Opens the same activity as the Bluetooth remote entry, with CHAT_ACTIVITY set to
                // true to tell the two apart.
                intent = new Intent(getActivity(), BTconnection.class).putExtra(BTconnection.CHAT_ACTIVITY, true);
                break;
            case R.id.tools_usb_serial:
                intent = new Intent(getActivity(), UsbTerminalActivity.class);
                break;
            case R.id.tools_usb_log:
                intent = new Intent(getActivity(), UITestActivity.class);
                break;
            default:
                return;
        }
        startActivity(intent);
    }

    /**
     * Stores the type under UnitArea.TYPE_CONVERTER, the key UnitArea is expected to read.
     */
    private Intent converter(String type) {
        return new Intent(getActivity(), UnitArea.class).putExtra(UnitArea.TYPE_CONVERTER, type);
    }
}
