/*
 * Converts a number typed on an on-screen keypad from one unit to another, for area, length,
 * weight or temperature. onCreate reads the category from the launching intent, loads that
 * category's unit list into both spinners and creates the matching ConvertingUnits helper. onClick
 * builds the input in e1 and allows at most one decimal point. On the equal button it parses e1
 * and passes both spinner positions to the category's evaluate method, which writes its result
 * into e2. Each evaluate method first converts to one base unit and then from that base unit to
 * the target, so any pair of units works without a separate method for each pair.
 */
package com.android.calculator.u_converter;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.calculator.R;
import com.android.calculator.helper.ConvertingUnits;

public class UnitArea extends AppCompatActivity {

    private EditText e1, e2;
    private Spinner spinnerFirst, spinnerSecond;
    /**
     * Only the converter for the category chosen in onCreate is created; the other three stay
     * null. Each evaluate method uses only its own converter, so it must match typeOfConverter.
     */
    private ConvertingUnits.Area convertArea;
    private ConvertingUnits.Length convertLength;
    private ConvertingUnits.Weight convertWeight;
    private ConvertingUnits.Temperature convertTemp;
    private String typeOfConverter;
    /**
     * Stays 0 or 1. It blocks a second "." in e1, and it is reset both by clear and by a backspace
     * that removes a trailing dot.
     */
    private int dotCount = 0;
    /**
     * Intent extra key read in onCreate. A list loads only when its value is exactly "Area",
     * "Length", "Weight" or "Temperature".
     */
    public static final String TYPE_CONVERTER = "Converter";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unit_area);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar was just installed as the action bar, so getSupportActionBar() returns it
        // here. The up arrow it enables is handled in onOptionsItemSelected.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        e1 = findViewById(R.id.item1);
        e2 = findViewById(R.id.item2);
        spinnerFirst = findViewById(R.id.spinner1);
        spinnerSecond = findViewById(R.id.spinner2);

        typeOfConverter = getIntent().getStringExtra(TYPE_CONVERTER);

        ArrayAdapter<CharSequence> adapter = null;

        // A switch on a null String throws NullPointerException, so a missing extra is filtered
        // out before the switch.
        if (typeOfConverter != null && typeOfConverter.length() > 0) {
            switch (typeOfConverter) {
                case "Area":
                    adapter = ArrayAdapter.createFromResource(this,
                            R.array.area, R.layout.item_spinner);
                    adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                    convertArea = new ConvertingUnits.Area();
                    getSupportActionBar().setTitle("Area");
                    break;
                case "Length":
                    adapter = ArrayAdapter.createFromResource(this,
                            R.array.length, R.layout.item_spinner);
                    adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                    convertLength = new ConvertingUnits.Length();
                    getSupportActionBar().setTitle("Length");
                    break;
                case "Weight":
                    adapter = ArrayAdapter.createFromResource(this,
                            R.array.weight, R.layout.item_spinner);
                    adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                    convertWeight = new ConvertingUnits.Weight();
                    getSupportActionBar().setTitle("Weight");
                    break;
                case "Temperature":
                    adapter = ArrayAdapter.createFromResource(this,
                            R.array.temperature, R.layout.item_spinner);
                    adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                    convertTemp = new ConvertingUnits.Temperature();
                    getSupportActionBar().setTitle("Temperature");
                    break;
            }

        }
        // An unknown or missing category leaves adapter null and both spinners empty. One shared
        // adapter gives both spinners the same list, so a position means the same unit in either
        // spinner. The second spinner starts at position 1 so that the default pair is not a unit
        // converted to itself.
        if (adapter != null) {
            spinnerFirst.setAdapter(adapter);
            spinnerSecond.setAdapter(adapter);
            spinnerSecond.setSelection(1);
        }
    }


    public void onClick(View view) {
        int id_view = view.getId();
        if (id_view == R.id.num0) {
            // String concatenation of the current text and the digit appends at the end; there is
            // no cursor-based insertion.
            e1.setText(e1.getText() + "0");
        } else if (id_view == R.id.num1) {
            e1.setText(e1.getText() + "1");
        } else if (id_view == R.id.num2) {
            e1.setText(e1.getText() + "2");
        } else if (id_view == R.id.num3) {
            e1.setText(e1.getText() + "3");
        } else if (id_view == R.id.num4) {
            e1.setText(e1.getText() + "4");
        } else if (id_view == R.id.num5) {
            e1.setText(e1.getText() + "5");
        } else if (id_view == R.id.num6) {
            e1.setText(e1.getText() + "6");
        } else if (id_view == R.id.num7) {
            e1.setText(e1.getText() + "7");
        } else if (id_view == R.id.num8) {
            e1.setText(e1.getText() + "8");
        } else if (id_view == R.id.num9) {
            e1.setText(e1.getText() + "9");
        } else if (id_view == R.id.dot) {
            // For example, entering "1", ".", "5", "." yields "1.5", because the second dot is
            // ignored while dotCount is 1.
            if (dotCount == 0) {
                e1.setText(e1.getText() + ".");
                dotCount++;
            }
        } else if (id_view == R.id.clear) {
            e1.setText("");
            e2.setText("");
            dotCount = 0;
        } else if (id_view == R.id.backSpace) {
            // Removes the last character. If that character is the dot, dotCount is cleared so a
            // dot can be typed again. Nothing happens on empty input.
            if (e1.length() != 0) {
                String str = e1.getText().toString();
                if (str.endsWith(".")) {
                    dotCount = 0;
                }
                e1.setText(str.substring(0, str.length() - 1));
            }
        } else if (id_view == R.id.equal) {

            // These are indexes into the shared unit array. The evaluate methods map each index to
            // a conversion call.
            int first = spinnerFirst.getSelectedItemPosition();
            int second = spinnerSecond.getSelectedItemPosition();
            double value;
            try {
                value = Double.parseDouble(e1.getText().toString());
            } catch (NumberFormatException e) {
                // nothing to convert yet (empty input or a lone ".")
                return;
            }
            // Stays 0 if typeOfConverter matches none of the cases below.
            double result = 0;

            switch (typeOfConverter) {
                case "Area":
                    result = evaluateArea(first, second, value);
                    break;
                case "Length":
                    result = evaluateLength(first, second, value);
                    break;
                case "Weight":
                    result = evaluateWeight(first, second, value);
                    break;
                case "Temperature":
                    result = evaluateTemperature(first, second, value);
                    break;
            }
            // Concatenation uses Double.toString, so 2.5 shows as "2.5", 100 shows as "100.0", and
            // values of 10^7 or more show in E notation, such as "1.0E7".
            e2.setText(result + "");
        }
    }

    /**
     * Equal positions return the input untouched, with no round trip through the base unit.
     * Position 2 is the base, square meters: it has no call in either switch. For example, first=3
     * and second=2 runs only sqKiloToMeter.
     */
    public double evaluateArea(int first, int second, double value) {
        if (first == second)
            return value;

        // convert to square meters first, then to the target unit
        switch (first) {
            case 0:
                value = convertArea.sqMilliToMeter(value);
                break;
            case 1:
                value = convertArea.sqCentiToMeter(value);
                break;
            case 2:
                break;
            case 3:
                value = convertArea.sqKiloToMeter(value);
                break;
            case 4:
                value = convertArea.AcreToMeter(value);
                break;
            case 5:
                value = convertArea.HectareToMeter(value);
                break;
            default:
                // A first position outside 0..5 zeroes the value, so the result is 0 whatever the
                // target.
                value = 0;
        }

        // There is no case 2 because the value is already in square meters. A second position with
        // no case also returns the square-meter value.
        switch (second) {
            case 0:
                value = convertArea.sqMeterToMilli(value);
                break;
            case 1:
                value = convertArea.sqMeterToCenti(value);
                break;
            case 3:
                value = convertArea.sqMeterToKilo(value);
                break;
            case 4:
                value = convertArea.sqMeterToAcre(value);
                break;
            case 5:
                value = convertArea.sqMeterToHectare(value);

        }
        return value;
    }

    /**
     * Position 3 is the base, meters: both switches pass it through. For example, first=4 and
     * second=6 computes MeterToFoot(KiloToMeter(value)).
     */
    public double evaluateLength(int first, int second, double value) {
        if (first == second)
            return value;
        switch (first) {
            case 0:
                value = convertLength.NanoToMeter(value);
                break;
            case 1:
                value = convertLength.MilliToMeter(value);
                break;
            case 2:
                value = convertLength.CentiToMeter(value);
                break;
            case 3:
                break;
            case 4:
                value = convertLength.KiloToMeter(value);
                break;
            case 5:
                value = convertLength.InchToMeter(value);
                break;
            case 6:
                value = convertLength.FootToMeter(value);
                break;
            case 7:
                value = convertLength.YardToMeter(value);
                break;
            case 8:
                value = convertLength.MileToMeter(value);
                break;
            default:
                // A first position outside 0..8 gives 0.
                value = 0;
        }

        // There is no default, so a second position outside 0..8 returns the value in meters.
        switch (second) {
            case 0:
                value = convertLength.MeterToNano(value);
                break;
            case 1:
                value = convertLength.MeterToMilli(value);
                break;
            case 2:
                value = convertLength.MeterToCenti(value);
                break;
            case 3:
                break;
            case 4:
                value = convertLength.MeterToKilo(value);
                break;
            case 5:
                value = convertLength.MeterToInch(value);
                break;
            case 6:
                value = convertLength.MeterToFoot(value);
                break;
            case 7:
                value = convertLength.MeterToYard(value);
                break;
            case 8:
                value = convertLength.MeterToMile(value);
                break;
        }
        return value;
    }

    /**
     * Position 2 is the kelvin base. Converting position 0 to position 1 computes
     * KelvinToFer(CelsiTokelvin(value)). Going through kelvin keeps the offset between the scales
     * correct, not just the scale factor.
     */
    public double evaluateTemperature(int first, int second, double value) {
        if (first == second)
            return value;
        switch (first) {
            case 0:
                value = convertTemp.CelsiTokelvin(value);
                break;
            case 1:
                value = convertTemp.FerToKelvin(value);
                break;
            case 2:
                break;
            default:
                value = 0;
                break;
        }
        // Target position 2 needs no call, since the value is already in kelvin after the first
        // switch.
        switch (second) {
            case 0:
                value = convertTemp.KelvinToCelsi(value);
                break;
            case 1:
                value = convertTemp.KelvinToFer(value);
                break;
        }
        return value;
    }

    /**
     * Position 4 is the base: the ...ToKilo methods produce it and both switches leave it as is.
     * For example, first=6 and second=3 computes KiloToGram(PoundsToKilo(value)).
     */
    public double evaluateWeight(int first, int second, double value) {
        if (first == second)
            return value;

        switch (first) {

            case 0:
                value = convertWeight.MilliToKilo(value);
                break;
            case 1:
                value = convertWeight.CentiToKilo(value);
                break;
            case 2:
                value = convertWeight.DeciToKilo(value);
                break;
            case 3:
                value = convertWeight.GramToKilo(value);
                break;
            case 4:
                break;
            case 5:
                value = convertWeight.MetricTonnesToKilo(value);
                break;
            case 6:
                value = convertWeight.PoundsToKilo(value);
                break;
            case 7:
                value = convertWeight.OuncesToKilo(value);
                break;
            default:
                value = 0;
        }

        // There is no case 4 and no default. Both a kilo target and a position outside 0..7 return
        // the base value.
        switch (second) {
            case 0:
                value = convertWeight.KiloToMilli(value);
                break;
            case 1:
                value = convertWeight.KiloToCenti(value);
                break;
            case 2:
                value = convertWeight.KiloToDeci(value);
                break;
            case 3:
                value = convertWeight.KiloToGram(value);
                break;
            case 5:
                value = convertWeight.KiloToMetricTonnes(value);
                break;
            case 6:
                value = convertWeight.KiloToPounds(value);
                break;
            case 7:
                value = convertWeight.KiloToOunces(value);
                break;
        }
        return value;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home is the up arrow enabled in onCreate. Finishing this activity returns to the screen
        // that launched it, and the event is still passed to the superclass.
        if (item.getItemId() == android.R.id.home)
            this.finish();

        return super.onOptionsItemSelected(item);
    }
}
