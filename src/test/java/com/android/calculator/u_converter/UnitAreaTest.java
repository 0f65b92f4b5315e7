/*
 * Drives the unit converter screen under Robolectric. Each test starts it with a converter type in
 * the intent extra and picks the from and to units by spinner position. It then taps keypad ids
 * and equal, and reads the result from item2. Most results are compared as doubles within a
 * tolerance, but some are compared as exact strings where the printed form matters. evaluateArea
 * and evaluateLength are also called directly with positions the spinners do not offer.
 */
package com.android.calculator.u_converter;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.calculator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnitAreaTest {

    /**
     * Each call builds a fresh activity through setup, so nothing typed in an earlier conversion
     * carries over. The type string also becomes the action bar title, as the first test checks.
     */
    private UnitArea start(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UnitArea.class)
                .putExtra(UnitArea.TYPE_CONVERTER, type);
        return Robolectric.buildActivity(UnitArea.class, intent).setup().get();
    }

    /** Keys the ids in, picks the two units and presses equal; returns what item2 shows. */
    private String convert(UnitArea activity, int first, int second, int... keys) {
        ((Spinner) activity.findViewById(R.id.spinner1)).setSelection(first);
        ((Spinner) activity.findViewById(R.id.spinner2)).setSelection(second);
        // Both spinners are set before any key, so equal reads both units. Keys are clicked in the
        // order given, so num1 then num2 types 12.
        for (int key : keys) {
            activity.findViewById(key).performClick();
        }
        activity.findViewById(R.id.equal).performClick();
        return ((EditText) activity.findViewById(R.id.item2)).getText().toString();
    }

    @Test
    public void keypadConvertsInchesToCentimetres() {
        UnitArea activity = start("Length");
        assertEquals("Length", activity.getSupportActionBar().getTitle());
        String inch = ((Spinner) activity.findViewById(R.id.spinner1)).getAdapter().getItem(5).toString();
        assertEquals("Inch", inch);
        // Typing 12 from position 5 to position 2 gives 30.48, which is 12 times 2.54. The check
        // uses 1e-12 because the value is parsed back from the field's text.
        assertEquals(30.48, Double.parseDouble(convert(activity, 5, 2, R.id.num1, R.id.num2)), 1e-12);
    }

    @Test
    public void eachTypeConvertsThroughItsPivot() {
        // From position 0 to position 1, 100 gives exactly 212.0, so it is compared as the string
        // the field shows.
        assertEquals("212.0", convert(start("Temperature"), 0, 1, R.id.num1, R.id.num0, R.id.num0));
        assertEquals(2.2046226, Double.parseDouble(convert(start("Weight"), 4, 6, R.id.num1)), 1e-7);
        assertEquals(10000, Double.parseDouble(convert(start("Area"), 5, 2, R.id.num1)), 1e-9);
        // neither side is the pivot: a mile is 5280 feet, an acre 0.40468564224 hectare
        assertEquals(5280, Double.parseDouble(convert(start("Length"), 8, 6, R.id.num1)), 1e-9);
        // Dividing by 0.40468564224 turns the check into an absolute tolerance of 1e-12 around 1.
        assertEquals(1, Double.parseDouble(convert(start("Area"), 4, 5, R.id.num1)) / 0.40468564224, 1e-12);
        // kelvin, the temperature pivot, as the target
        assertEquals(0, Double.parseDouble(convert(start("Temperature"), 0, 2, R.id.num0)) - 273.15, 1e-9);
        assertEquals(16, Double.parseDouble(convert(start("Weight"), 6, 7, R.id.num1)), 1e-9);
    }

    @Test
    public void powersOfTenConvertExactly() {
        // Factors applied through the pivot must land exactly on 1.0E9 and 1000.0. These are the
        // forms Double.toString gives, with E notation from 1e7 upward.
        assertEquals("1.0E9", convert(start("Length"), 3, 0, R.id.num1));
        assertEquals("1000.0", convert(start("Weight"), 3, 0, R.id.num1));
        assertEquals("100000.0", convert(start("Weight"), 4, 1, R.id.num1));
    }

    @Test
    public void equalUnitsAndEmptyInput() {
        UnitArea activity = start("Weight");
        // With the same unit on both sides the input comes back as a double string, so 3 becomes
        // 3.0.
        assertEquals("3.0", convert(activity, 2, 2, R.id.num3));
        activity.findViewById(R.id.clear).performClick();
        // After clear, a lone dot leaves item2 empty rather than showing a number, and so does
        // pressing equal with no new keys.
        assertEquals("", convert(activity, 0, 1, R.id.dot));
        assertEquals("", convert(activity, 0, 1));
    }

    @Test
    public void unknownPositionsGiveZeroOrThePivot() {
        UnitArea activity = start("Area");
        // An unknown source position gives 0. An unknown target leaves the value in the pivot
        // unit, so 5 of position 3 is 5e6. A negative source position also gives 0.
        assertEquals(0, activity.evaluateArea(9, 0, 5), 0);
        assertEquals(5e6, activity.evaluateArea(3, 9, 5), 0);
        activity = start("Length");
        assertEquals(0, activity.evaluateLength(-1, 3, 5), 0);
    }
}
