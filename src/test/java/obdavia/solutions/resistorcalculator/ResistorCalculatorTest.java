/*
 * Tests the resistor colour-code calculator in MainActivity through its two pager tabs: the 4-band
 * calculator in the ThreeResistor fragment and the 5-band one in the other fragment. tab() must
 * run first because it sets the fragment view and price button that tap, text and checkPrice use.
 * Bands are picked by tapping cards whose ids are built from a name and a colour code, or through
 * the filter dialog's spinners, which only take effect on Apply. Check Price is checked through
 * the intent it starts and its productSearched extra.
 */
package obdavia.solutions.resistorcalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ResistorCalculatorTest {

    /**
     * Used both as the package in which getIdentifier resolves the card ids and as the package of
     * the shop activity that Check Price targets.
     */
    private static final String SHOP = "com.obdavia.solutions.nevonexpress";
    /**
     * Standard colour codes: digit values, multiplier exponents (GOLD and SILVER are the 0.1 and
     * 0.01 multiplier cards) and the suffixes of card id names.
     */
    private static final int BLACK = 0, BROWN = 1, RED = 2, ORANGE = 3, YELLOW = 4, GREEN = 5,
            VIOLET = 7, GREY = 8, WHITE = 9, GOLD = 10, SILVER = 11;

    private MainActivity activity;
    private View screen;
    private int priceId;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Shows tab 0 (4 bands) or 1 (5 bands): the taps below go to its calculator. */
    private void tab(int position) {
        ((ViewPager) activity.findViewById(R.id.resistorPager)).setCurrentItem(position);
        // Runs the pager's pending fragment work so getFragments includes the fragment for the tab
        // just shown.
        idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Comparing the two booleans picks a ThreeResistor for tab 0 and a fragment that is
            // not one for tab 1.
            if ((fragment instanceof ThreeResistor) == (position == 0)) {
                screen = fragment.getView();
            }
        }
        priceId = position == 0 ? R.id.textThreePrice : R.id.textFourPrice;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(String card) {
        screen.findViewById(activity.getResources().getIdentifier(card, "id", SHOP)).performClick();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps the 4-band cards and returns the result shown. */
    private String four(int band1, int band2, int mul, int tot) {
        tap("cardBand1_" + band1);
        tap("cardBand2_" + band2);
        tap("cardMul" + mul);
        tap("cardTot" + tot);
        return text(R.id.textResultView);
    }

    private String five(int band1, int band2, int band3, int mul, int tot) {
        tap("cardBand1_" + band1);
        tap("cardBand2_" + band2);
        tap("cardBand3_" + band3);
        tap("cardMul" + mul);
        tap("cardTot" + tot);
        return text(R.id.textFourResView);
    }

    /** Presses Check Price and returns the intent it started. */
    private Intent checkPrice() {
        screen.findViewById(priceId).performClick();
        // assertNotNull fails the test when the press started no activity.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    private String searched() {
        return checkPrice().getStringExtra("productSearched");
    }

    @Test
    public void fourBandCardTapsShowValueAndTolerance() {
        tab(0);
        // 4 and 7 give 47, times 10^3 is 47000, shown as 47 KΩ; gold gives ±5 %.
        assertEquals("47 KΩ ±5 %", four(YELLOW, VIOLET, ORANGE, GOLD));
        assertEquals(activity.getResources().getColor(R.color.resistor_gold),
                ((ColorDrawable) screen.findViewById(R.id.textLastColor).getBackground()).getColor());
    }

    @Test
    public void fourBandFilterDialogApplyShowsTheSame() {
        tab(0);
        screen.findViewById(R.id.filterButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((Spinner) dialog.findViewById(R.id.band1_content)).setSelection(YELLOW);
        ((Spinner) dialog.findViewById(R.id.band2_content)).setSelection(VIOLET);
        ((Spinner) dialog.findViewById(R.id.multi_content)).setSelection(ORANGE);
        ((Spinner) dialog.findViewById(R.id.tot_content)).setSelection(7); // gold
        // Lets the spinners' posted selection work run before Apply is pressed.
        idle();
        dialog.findViewById(R.id.dFilterApply).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("47 KΩ ±5 %", text(R.id.textResultView));
        // closed without Apply, a spinner's choice waits: the next card tap keeps the cards' bands
        screen.findViewById(R.id.filterButton).performClick();
        ((Spinner) dialog.findViewById(R.id.band1_content)).setSelection(RED);
        idle();
        dialog.onBackPressed();
        // Back dropped the pending RED band 1, so the cards' 4 and 7 times 10^2 give 4.70 KΩ.
        tap("cardMul" + RED);
        assertEquals("4.70 KΩ ±5 %", text(R.id.textResultView));
        screen.findViewById(R.id.filterButton).performClick();
        idle();
        dialog.findViewById(R.id.dFilterApply).performClick();
        // Apply now uses the pending RED band 1: 2 and 7 times 10^2 give 2.70 KΩ.
        assertEquals("2.70 KΩ ±5 %", text(R.id.textResultView));
    }

    @Test
    public void fiveBandCardTapsShowValueAndTolerance() {
        tab(1);
        // 1, 0, 0 give 100, times 10^2 is 10 KΩ; brown gives ±1 %.
        assertEquals("10 KΩ ±1 %", five(BROWN, BLACK, BLACK, RED, BROWN));
    }

    @Test
    public void fiveBandFilterDialogTakesEffectOnApplyOnly() {
        tab(1);
        five(BROWN, BLACK, BLACK, RED, BROWN);
        screen.findViewById(R.id.filterFourButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.band3_content)).setSelection(VIOLET);
        idle();
        dialog.onBackPressed();
        tap("cardMul" + ORANGE);
        // Band 3 is still BLACK after Back, so 100 times 10^3 gives 100 KΩ; the search text keeps
        // the digits but drops the K.
        assertEquals("100 KΩ ±1 %", text(R.id.textFourResView));
        assertEquals("100 ohm", searched());
        screen.findViewById(R.id.filterFourButton).performClick();
        idle();
        dialog.findViewById(R.id.dFilterApply).performClick();
        // Apply brings in band 3 VIOLET while the ORANGE multiplier stays: 107 times 10^3 gives
        // 107 KΩ.
        assertEquals("107 KΩ ±1 %", text(R.id.textFourResView));
    }

    @Test
    public void checkPriceLaunchesTheShopWithTheValue() {
        tab(0);
        four(YELLOW, VIOLET, ORANGE, GOLD);
        Intent intent = checkPrice();
        assertEquals(new ComponentName(SHOP, SHOP + ".MainWebViewActivity"), intent.getComponent());
        // The extra carries the shown number without its scale letter: 47 KΩ searches as 47 ohm.
        assertEquals("47 ohm", intent.getStringExtra("productSearched"));
    }

    @Test
    public void checkPriceWithoutLaunchIntentOpensTheWebSearch() {
        // With no activity left to resolve the shop component, Check Price falls back to an
        // ACTION_VIEW web search; the query drops the shown trailing zero (4.70 becomes 4.7).
        shadowOf(activity.getPackageManager())
                .clearIntentFilterForActivity(new ComponentName(SHOP, SHOP + ".MainWebViewActivity"));
        tab(0);
        assertEquals("4.70 KΩ ±5 %", four(YELLOW, VIOLET, RED, GOLD));
        Intent intent = checkPrice();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://shop.example/?s=4.7 ohm&post_type=product", intent.getDataString());
    }

    @Test
    public void fourBandMultipliersScaleAndUnit() {
        tab(0);
        // Indexed by multiplier card; the GREY and WHITE cards (8 and 9) have no value and are
        // skipped. For example, index 2 gives 4700, shown as 4.70 KΩ, and index 11 gives 0.47 Ω.
        String[] expected = {"47 Ω", "470 Ω", "4.70 KΩ", "47 KΩ", "470 KΩ", "4.70 MΩ", "47 MΩ",
                "470 MΩ", null, null, "4.70 Ω", "0.47 Ω"};
        for (int mul = 0; mul < expected.length; mul++) {
            if (expected[mul] != null) {
                assertEquals(expected[mul] + " ±10 %", four(YELLOW, VIOLET, mul, SILVER));
            }
        }
        // The loop ended on the SILVER multiplier, so the last value is 0.47 Ω.
        assertEquals("0.47 ohm", searched());
    }

    @Test
    public void fourBandZeroBandsKeepTheScale() {
        tab(0);
        // A zero first band still scales: 07 times 10^3 is 7000, shown as 7 KΩ.
        assertEquals("7 KΩ ±2 %", four(BLACK, VIOLET, ORANGE, RED));
        assertEquals("700 Ω ±2 %", four(BLACK, VIOLET, RED, RED));
        assertEquals("4 KΩ ±2 %", four(YELLOW, BLACK, RED, RED));
        assertEquals("4 MΩ ±2 %", four(YELLOW, BLACK, GREEN, RED));
        // 03 times 0.1 and 30 times 0.01 both give 0.3, shown with two decimals; in this 4-band
        // case the search text keeps 0.30.
        assertEquals("0.30 Ω ±2 %", four(BLACK, ORANGE, GOLD, RED));
        assertEquals("0.30 Ω ±2 %", four(ORANGE, BLACK, SILVER, RED));
        assertEquals("0.30 ohm", searched());
        assertEquals("0.07 Ω ±2 %", four(BLACK, VIOLET, SILVER, RED));
        assertEquals("0.07 ohm", searched());
    }

    @Test
    public void cardsWithoutValueIgnoreTheTap() {
        tab(0);
        four(YELLOW, VIOLET, ORANGE, GOLD);
        // None of these cards has a value in its slot, so each tap must leave the last result and
        // its search text unchanged.
        tap("cardMul" + GREY);
        tap("cardMul" + WHITE);
        tap("cardBand1_" + GOLD);
        tap("cardBand2_" + SILVER);
        tap("cardTot" + YELLOW);
        assertEquals("47 KΩ ±5 %", text(R.id.textResultView));
        assertEquals("47 ohm", searched());
    }

    @Test
    public void oneCharacterToleranceIsLeftOut() {
        tab(0);
        // With a BLACK tolerance, no tolerance is shown but the trailing space stays.
        assertEquals("47 KΩ ", four(YELLOW, VIOLET, ORANGE, BLACK));
        assertEquals("47 ohm", searched());
    }

    @Test
    public void fiveBandMultipliersScaleAndUnit() {
        tab(1);
        // 4, 7, 1 give 471; index 2 gives 47100, shown as 47.10 KΩ, and index 7 gives 4710 MΩ with
        // no larger unit.
        String[] expected = {"471 Ω", "4.71 KΩ", "47.10 KΩ", "471 KΩ", "4.71 MΩ", "47.10 MΩ",
                "471 MΩ", "4710 MΩ", null, null, "47.10 Ω", "4.71 Ω"};
        for (int mul = 0; mul < expected.length; mul++) {
            if (expected[mul] != null) {
                assertEquals(expected[mul] + " ±0.5 %", five(YELLOW, VIOLET, BROWN, mul, GREEN));
            }
        }
        assertEquals("4.71 ohm", searched());
    }

    @Test
    public void fiveBandZeroBandsKeepTheScaleAndTheSearchText() {
        tab(1);
        assertEquals("47 KΩ ±1 %", five(BLACK, YELLOW, VIOLET, ORANGE, BROWN));
        assertEquals("700 Ω ±1 %", five(BLACK, BLACK, VIOLET, RED, BROWN));
        // 405 times 10 is 4050, shown as 4.05 KΩ.
        assertEquals("4.05 KΩ ±1 %", five(YELLOW, BLACK, GREEN, BROWN, BROWN));
        assertEquals("4.05 ohm", searched());
        assertEquals("40.50 KΩ ±1 %", five(YELLOW, BLACK, GREEN, RED, BROWN));
        // 405 times 10^2 is 40500, shown as 40.50 KΩ, but the 5-band search text drops the
        // trailing zero.
        assertEquals("40.5 ohm", searched());
        // 203 times 10^4 is 2,030,000, shown as 2.03 MΩ.
        assertEquals("2.03 MΩ ±1 %", five(RED, BLACK, ORANGE, YELLOW, BROWN));
        assertEquals("0.07 Ω ±1 %", five(BLACK, BLACK, VIOLET, SILVER, BROWN));
        assertEquals("0.07 ohm", searched());
        // 007 times 0.1 is 0.7; 050 times 0.01 below is 0.5.
        five(BLACK, BLACK, VIOLET, GOLD, BROWN);
        assertEquals("0.7 ohm", searched());
        five(BLACK, YELLOW, VIOLET, SILVER, BROWN);
        assertEquals("0.47 ohm", searched());
        five(BLACK, GREEN, BLACK, SILVER, BROWN);
        assertEquals("0.5 ohm", searched());
        // tolerance first, then the trailing zero: "±0.5 %" must not lose its own zero
        assertEquals("4.70 MΩ ±0.5 %", five(YELLOW, VIOLET, BLACK, YELLOW, GREEN));
        assertEquals("4.7 ohm", searched());
    }
}
