/*
 * Implements a four-band resistor colour-code calculator screen. The fragment has five 12-row
 * columns of coloured cards: three digit bands, a multiplier and a tolerance. Clicking a card
 * highlights it, paints that column's swatch, recomputes the displayed resistance in
 * calculateValues and moves the matching spinner in a filter dialog. The dialog's spinners record
 * card positions, and Apply replays them as card clicks. A price link sends the last computed
 * value, held in the static SEARCH_TEXT, either to an installed app found by package name or to a
 * web search.
 */
package obdavia.solutions.resistorcalculator;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class FourResistor extends Fragment {

    /**
     * Root view inflated in onCreateView; every findViewById in initText and initCard goes through
     * it, so those must run after inflation.
     */
    private View fView;
    /**
     * Set in onAttach and used only by the price-check listener to reach the package manager.
     */
    private Context context;
    /**
     * Supplies the colour resources, highlight drawables and value strings for every row position;
     * created once per view in onCreateView before any lookup uses it.
     */
    private ResistorData resistorData;
    private TextView resultTextView, checkPriceTextView;
    /**
     * Each column has twelve cards, suffixed 0 to 11, and that suffix is the row position passed
     * to setBackground, setTextValues and setOnClick.
     */
    private CardView cBand1_0, cBand1_1, cBand1_2, cBand1_3, cBand1_4, cBand1_5, cBand1_6, cBand1_7, cBand1_8, cBand1_9, cBand1_10, cBand1_11;
    private CardView cBand2_0, cBand2_1, cBand2_2, cBand2_3, cBand2_4, cBand2_5, cBand2_6, cBand2_7, cBand2_8, cBand2_9, cBand2_10, cBand2_11;
    private CardView cBand3_0, cBand3_1, cBand3_2, cBand3_3, cBand3_4, cBand3_5, cBand3_6, cBand3_7, cBand3_8, cBand3_9, cBand3_10, cBand3_11;
    private CardView mulcBand1_0, mulcBand1_1, mulcBand1_2, mulcBand1_3, mulcBand1_4, mulcBand1_5, mulcBand1_6, mulcBand1_7, mulcBand1_8, mulcBand1_9, mulcBand1_10, mulcBand1_11;
    private CardView totCBand_0, totCBand_1, totCBand_2, totCBand_3, totCBand_4, totCBand_5, totCBand_6, totCBand_7, totCBand_8, totCBand_9, totCBand_10, totCBand_11;

    /**
     * Label views inside the cards, in the same 0 to 11 order; the chosen one gets a drawable
     * background and the rest are cleared to transparent.
     */
    private TextView textBand1_0, textBand1_1, textBand1_2, textBand1_3, textBand1_4, textBand1_5, textBand1_6, textBand1_7, textBand1_8, textBand1_9, textBand1_10, textBand1_11;
    private TextView textBand2_0, textBand2_1, textBand2_2, textBand2_3, textBand2_4, textBand2_5, textBand2_6, textBand2_7, textBand2_8, textBand2_9, textBand2_10, textBand2_11;
    private TextView textBand3_0, textBand3_1, textBand3_2, textBand3_3, textBand3_4, textBand3_5, textBand3_6, textBand3_7, textBand3_8, textBand3_9, textBand3_10, textBand3_11;
    private TextView mulBand_0, mulBand_1, mulBand_2, mulBand_3, mulBand_4, mulBand_5, mulBand_6, mulBand_7, mulBand_8, mulBand_9, mulBand_10, mulBand_11;
    private TextView totBand_0, totBand_1, totBand_2, totBand_3, totBand_4, totBand_5, totBand_6, totBand_7, totBand_8, totBand_9, totBand_10, totBand_11;

    /**
     * Index equals row position. The loops in onCreateView size all five columns by Band1.length,
     * so every one of these arrays and the card arrays must keep the same length.
     */
    private TextView[] Band1;
    private TextView[] Band2;
    private TextView[] Band3;
    private TextView[] Mul;
    private TextView[] Tot;

    /**
     * Click targets per column, parallel to the text arrays above; Apply calls performClick on an
     * entry chosen by a filter position.
     */
    private CardView[] cBand1;
    private CardView[] cBand2;
    private CardView[] cBand3;
    private CardView[] cMul;
    private CardView[] cTot;

    /**
     * Colour swatches, one per column, filled with the selected row's colour when a card is
     * clicked.
     */
    private TextView textColorBand1, textColorBand2, textColorBand3, textColorBandMul, textColorBandTotl;
    /**
     * Opens the filter dialog.
     */
    private ImageView filterView;
    /**
     * Digit strings shared by all three digit bands; an empty entry marks a row that cannot be
     * chosen, since every click listener tests its length first.
     */
    private String[] values;
    private String[] mulValues;
    private String[] totValues;
    /**
     * These hold the selected position in each column, 0 to 11. They are set by card clicks; the
     * filter spinners store card positions, not spinner entries, in the filter fields below, which
     * only Apply turns into card clicks.
     */
    private int cardBandPos = 0;
    private int cardBand2Pos = 0;
    private int cardBand3Pos = 0;
    private int cardMulPos = 0;
    private int cardTotPos = 0;
    private int filterBandPos = 0, filterBand2Pos = 0, filterBand3Pos = 0, filterMulPos = 0, filterTotPos = 0;
    /**
     * Static, so it is shared by every instance of this fragment. It holds the last result with
     * unit and tolerance removed; before any calculation it is empty and the price search is just
     * "ohm".
     */
    private static String SEARCH_TEXT = "";
    private String obdaviaExp = "https://shop.example/Buy-Resistors-Online.php";
    /**
     * Base of the web search used when the app lookup fails; the listener appends the search text
     * and a product post-type parameter.
     */
    private String obdaviaExpUrl = "https://shop.example/?s=";
    //Dialog Set
    private Dialog fDialog;
    /**
     * Filled in initDialog. For sMul and sTot the spinner index differs from the card position, so
     * both directions of the mapping live in the listeners.
     */
    private Spinner sBand1, sBand2, sBand3, sMul, sTot;
    private TextView btnApplyFilter;
    /**
     * Spinner entries from fresh ResistorData instances; dValues backs all three digit spinners.
     */
    private ArrayList<String> dValues;
    private ArrayList<String> dMulVal;
    private ArrayList<String> dTotVal;
    /**
     * Replaced by each setAdapter call, so after initDialog it holds only the tolerance spinner's
     * adapter.
     */
    private ArrayAdapter<String> spinnerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        fView = inflater.inflate(R.layout.fragment_four_resistor, container, false);
        resistorData = new ResistorData();
        initText();
        initCard();
        // Row i gets the same colour in all five columns.
        for (int i = 0; i < Band1.length; i++)
            setBackground(cBand1[i], cBand2[i], cBand3[i], cMul[i], cTot[i], i);
        for (int i = 0; i < Band1.length; i++)
            setTextValues(Band1[i], Band2[i], Band3[i], Mul[i], Tot[i], i);
        // This must run after the text loop, which fills values, mulValues and totValues for the
        // listeners to read. The listeners also call setSelection on the spinners that initDialog
        // creates, so initDialog must have run before any card is clicked.
        for (int i = 0; i < Band1.length; i++)
            setOnClick(cBand1[i], cBand2[i], cMul[i], cTot[i], cBand3[i], i);
        // Needs getActivity(), which is available here because onAttach runs before onCreateView.
        initDialog();

        // The dialog is built once per view, so spinner selections persist between showings.
        filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fDialog.show();
            }
        });
        checkPriceTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // For example a SEARCH_TEXT of "1.25 " gives the query "1.25 ohm".
                    String text=SEARCH_TEXT+"ohm";
                    // Returns null when that package is not installed or has no launcher entry,
                    // which selects the web fallback below.
                    Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.obdavia.solutions.nevonexpress");
                    if (launchIntent != null) {
                        // The receiving app reads the query from the "productSearched" extra.
                        launchIntent.putExtra("productSearched",text);
                        launchIntent.addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER);
                        startActivity(launchIntent);
                    } else {
                        // Opens the query in whatever handles an ACTION_VIEW URI, normally a
                        // browser.
                        Intent obdaviaIntent = new Intent(Intent.ACTION_VIEW);
                        obdaviaIntent.setData(Uri.parse(obdaviaExpUrl+text+"&post_type=product"));
                        startActivity(obdaviaIntent);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        return fView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the package-manager lookup in the price listener.
        this.context=context;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The filter dialog belongs to this view's activity; left showing, its window would leak.
        fDialog.dismiss();
    }

    /**
     * Binds the result, price, swatch and filter views and all 60 label views, building the five
     * label arrays in row order.
     */
    private void initText() {
        resultTextView = fView.findViewById(R.id.textFourResView);
        checkPriceTextView = fView.findViewById(R.id.textFourPrice);
        textColorBand1 = fView.findViewById(R.id.fresFirstColor);
        textColorBand2 = fView.findViewById(R.id.fresSecondColor);
        textColorBand3 = fView.findViewById(R.id.fresThirdColor);
        textColorBandMul = fView.findViewById(R.id.fresFourthColor);
        textColorBandTotl = fView.findViewById(R.id.fresLastColor);
        filterView = fView.findViewById(R.id.filterFourButton);

        textBand1_0 = fView.findViewById(R.id.Band1_Text0);
        textBand1_1 = fView.findViewById(R.id.Band1_Text1);
        textBand1_2 = fView.findViewById(R.id.Band1_Text2);
        textBand1_3 = fView.findViewById(R.id.Band1_Text3);
        textBand1_4 = fView.findViewById(R.id.Band1_Text4);
        textBand1_5 = fView.findViewById(R.id.Band1_Text5);
        textBand1_6 = fView.findViewById(R.id.Band1_Text6);
        textBand1_7 = fView.findViewById(R.id.Band1_Text7);
        textBand1_8 = fView.findViewById(R.id.Band1_Text8);
        textBand1_9 = fView.findViewById(R.id.Band1_Text9);
        textBand1_10 = fView.findViewById(R.id.Band1_Text10);
        textBand1_11 = fView.findViewById(R.id.Band1_Text11);
        // Array order must match the id suffix order, since index is used as row position
        // everywhere.
        Band1 = new TextView[]{textBand1_0, textBand1_1, textBand1_2, textBand1_3, textBand1_4, textBand1_5, textBand1_6, textBand1_7, textBand1_8, textBand1_9, textBand1_10, textBand1_11};

        textBand2_0 = fView.findViewById(R.id.Band2_Text0);
        textBand2_1 = fView.findViewById(R.id.Band2_Text1);
        textBand2_2 = fView.findViewById(R.id.Band2_Text2);
        textBand2_3 = fView.findViewById(R.id.Band2_Text3);
        textBand2_4 = fView.findViewById(R.id.Band2_Text4);
        textBand2_5 = fView.findViewById(R.id.Band2_Text5);
        textBand2_6 = fView.findViewById(R.id.Band2_Text6);
        textBand2_7 = fView.findViewById(R.id.Band2_Text7);
        textBand2_8 = fView.findViewById(R.id.Band2_Text8);
        textBand2_9 = fView.findViewById(R.id.Band2_Text9);
        textBand2_10 = fView.findViewById(R.id.Band2_Text10);
        textBand2_11 = fView.findViewById(R.id.Band2_Text11);
        Band2 = new TextView[]{textBand2_0, textBand2_1, textBand2_2, textBand2_3, textBand2_4, textBand2_5, textBand2_6, textBand2_7, textBand2_8, textBand2_9, textBand2_10, textBand2_11};

        textBand3_0 = fView.findViewById(R.id.Band3_Text0);
        textBand3_1 = fView.findViewById(R.id.Band3_Text1);
        textBand3_2 = fView.findViewById(R.id.Band3_Text2);
        textBand3_3 = fView.findViewById(R.id.Band3_Text3);
        textBand3_4 = fView.findViewById(R.id.Band3_Text4);
        textBand3_5 = fView.findViewById(R.id.Band3_Text5);
        textBand3_6 = fView.findViewById(R.id.Band3_Text6);
        textBand3_7 = fView.findViewById(R.id.Band3_Text7);
        textBand3_8 = fView.findViewById(R.id.Band3_Text8);
        textBand3_9 = fView.findViewById(R.id.Band3_Text9);
        textBand3_10 = fView.findViewById(R.id.Band3_Text10);
        textBand3_11 = fView.findViewById(R.id.Band3_Text11);
        Band3 = new TextView[]{textBand3_0, textBand3_1, textBand3_2, textBand3_3, textBand3_4, textBand3_5, textBand3_6, textBand3_7, textBand3_8, textBand3_9, textBand3_10, textBand3_11};

        mulBand_0 = fView.findViewById(R.id.Mul_Text0);
        mulBand_1 = fView.findViewById(R.id.Mul_Text1);
        mulBand_2 = fView.findViewById(R.id.Mul_Text2);
        mulBand_3 = fView.findViewById(R.id.Mul_Text3);
        mulBand_4 = fView.findViewById(R.id.Mul_Text4);
        mulBand_5 = fView.findViewById(R.id.Mul_Text5);
        mulBand_6 = fView.findViewById(R.id.Mul_Text6);
        mulBand_7 = fView.findViewById(R.id.Mul_Text7);
        mulBand_8 = fView.findViewById(R.id.Mul_Text8);
        mulBand_9 = fView.findViewById(R.id.Mul_Text9);
        mulBand_10 = fView.findViewById(R.id.Mul_Text10);
        mulBand_11 = fView.findViewById(R.id.Mul_Text11);
        Mul = new TextView[]{mulBand_0, mulBand_1, mulBand_2, mulBand_3, mulBand_4, mulBand_5, mulBand_6, mulBand_7, mulBand_8, mulBand_9, mulBand_10, mulBand_11};

        totBand_0 = fView.findViewById(R.id.Tot_Text0);
        totBand_1 = fView.findViewById(R.id.Tot_Text1);
        totBand_2 = fView.findViewById(R.id.Tot_Text2);
        totBand_3 = fView.findViewById(R.id.Tot_Text3);
        totBand_4 = fView.findViewById(R.id.Tot_Text4);
        totBand_5 = fView.findViewById(R.id.Tot_Text5);
        totBand_6 = fView.findViewById(R.id.Tot_Text6);
        totBand_7 = fView.findViewById(R.id.Tot_Text7);
        totBand_8 = fView.findViewById(R.id.Tot_Text8);
        totBand_9 = fView.findViewById(R.id.Tot_Text9);
        totBand_10 = fView.findViewById(R.id.Tot_Text10);
        totBand_11 = fView.findViewById(R.id.Tot_Text11);
        Tot = new TextView[]{totBand_0, totBand_1, totBand_2, totBand_3, totBand_4, totBand_5, totBand_6, totBand_7, totBand_8, totBand_9, totBand_10, totBand_11};
    }

    /**
     * Binds the 60 cards and builds the five card arrays, again in id suffix order.
     */
    private void initCard() {
        cBand1_0 = fView.findViewById(R.id.cardBand1_0);
        cBand1_1 = fView.findViewById(R.id.cardBand1_1);
        cBand1_2 = fView.findViewById(R.id.cardBand1_2);
        cBand1_3 = fView.findViewById(R.id.cardBand1_3);
        cBand1_4 = fView.findViewById(R.id.cardBand1_4);
        cBand1_5 = fView.findViewById(R.id.cardBand1_5);
        cBand1_6 = fView.findViewById(R.id.cardBand1_6);
        cBand1_7 = fView.findViewById(R.id.cardBand1_7);
        cBand1_8 = fView.findViewById(R.id.cardBand1_8);
        cBand1_9 = fView.findViewById(R.id.cardBand1_9);
        cBand1_10 = fView.findViewById(R.id.cardBand1_10);
        cBand1_11 = fView.findViewById(R.id.cardBand1_11);
        cBand1 = new CardView[]{cBand1_0, cBand1_1, cBand1_2, cBand1_3, cBand1_4, cBand1_5, cBand1_6, cBand1_7, cBand1_8, cBand1_9, cBand1_10, cBand1_11};

        cBand2_0 = fView.findViewById(R.id.cardBand2_0);
        cBand2_1 = fView.findViewById(R.id.cardBand2_1);
        cBand2_2 = fView.findViewById(R.id.cardBand2_2);
        cBand2_3 = fView.findViewById(R.id.cardBand2_3);
        cBand2_4 = fView.findViewById(R.id.cardBand2_4);
        cBand2_5 = fView.findViewById(R.id.cardBand2_5);
        cBand2_6 = fView.findViewById(R.id.cardBand2_6);
        cBand2_7 = fView.findViewById(R.id.cardBand2_7);
        cBand2_8 = fView.findViewById(R.id.cardBand2_8);
        cBand2_9 = fView.findViewById(R.id.cardBand2_9);
        cBand2_10 = fView.findViewById(R.id.cardBand2_10);
        cBand2_11 = fView.findViewById(R.id.cardBand2_11);
        cBand2 = new CardView[]{cBand2_0, cBand2_1, cBand2_2, cBand2_3, cBand2_4, cBand2_5, cBand2_6, cBand2_7, cBand2_8, cBand2_9, cBand2_10, cBand2_11};

        cBand3_0 = fView.findViewById(R.id.cardBand3_0);
        cBand3_1 = fView.findViewById(R.id.cardBand3_1);
        cBand3_2 = fView.findViewById(R.id.cardBand3_2);
        cBand3_3 = fView.findViewById(R.id.cardBand3_3);
        cBand3_4 = fView.findViewById(R.id.cardBand3_4);
        cBand3_5 = fView.findViewById(R.id.cardBand3_5);
        cBand3_6 = fView.findViewById(R.id.cardBand3_6);
        cBand3_7 = fView.findViewById(R.id.cardBand3_7);
        cBand3_8 = fView.findViewById(R.id.cardBand3_8);
        cBand3_9 = fView.findViewById(R.id.cardBand3_9);
        cBand3_10 = fView.findViewById(R.id.cardBand3_10);
        cBand3_11 = fView.findViewById(R.id.cardBand3_11);
        cBand3 = new CardView[]{cBand3_0, cBand3_1, cBand3_2, cBand3_3, cBand3_4, cBand3_5, cBand3_6, cBand3_7, cBand3_8, cBand3_9, cBand3_10, cBand3_11};

        mulcBand1_0 = fView.findViewById(R.id.cardMul0);
        mulcBand1_1 = fView.findViewById(R.id.cardMul1);
        mulcBand1_2 = fView.findViewById(R.id.cardMul2);
        mulcBand1_3 = fView.findViewById(R.id.cardMul3);
        mulcBand1_4 = fView.findViewById(R.id.cardMul4);
        mulcBand1_5 = fView.findViewById(R.id.cardMul5);
        mulcBand1_6 = fView.findViewById(R.id.cardMul6);
        mulcBand1_7 = fView.findViewById(R.id.cardMul7);
        mulcBand1_8 = fView.findViewById(R.id.cardMul8);
        mulcBand1_9 = fView.findViewById(R.id.cardMul9);
        mulcBand1_10 = fView.findViewById(R.id.cardMul10);
        mulcBand1_11 = fView.findViewById(R.id.cardMul11);
        cMul = new CardView[]{mulcBand1_0, mulcBand1_1, mulcBand1_2, mulcBand1_3, mulcBand1_4, mulcBand1_5, mulcBand1_6, mulcBand1_7, mulcBand1_8, mulcBand1_9, mulcBand1_10, mulcBand1_11};

        totCBand_0 = fView.findViewById(R.id.cardTot0);
        totCBand_1 = fView.findViewById(R.id.cardTot1);
        totCBand_2 = fView.findViewById(R.id.cardTot2);
        totCBand_3 = fView.findViewById(R.id.cardTot3);
        totCBand_4 = fView.findViewById(R.id.cardTot4);
        totCBand_5 = fView.findViewById(R.id.cardTot5);
        totCBand_6 = fView.findViewById(R.id.cardTot6);
        totCBand_7 = fView.findViewById(R.id.cardTot7);
        totCBand_8 = fView.findViewById(R.id.cardTot8);
        totCBand_9 = fView.findViewById(R.id.cardTot9);
        totCBand_10 = fView.findViewById(R.id.cardTot10);
        totCBand_11 = fView.findViewById(R.id.cardTot11);
        cTot = new CardView[]{totCBand_0, totCBand_1, totCBand_2, totCBand_3, totCBand_4, totCBand_5, totCBand_6, totCBand_7, totCBand_8, totCBand_9, totCBand_10, totCBand_11};
    }


    /**
     * All five columns of a row share one colour, looked up from resistorData by position.
     */
    private void setBackground(CardView band1Card, CardView band2Card, CardView band3Card, CardView mulCard, CardView totCard, int position) {
        band1Card.setCardBackgroundColor(getResources().getColor(resistorData.getColors(position)));
        band2Card.setCardBackgroundColor(getResources().getColor(resistorData.getColors(position)));
        band3Card.setCardBackgroundColor(getResources().getColor(resistorData.getColors(position)));
        mulCard.setCardBackgroundColor(getResources().getColor(resistorData.getColors(position)));
        totCard.setCardBackgroundColor(getResources().getColor(resistorData.getColors(position)));
    }

    /**
     * Reloads the three value arrays on every call, so after the loop the fields hold the arrays
     * from the last call; the click listeners and calculateValues read these fields.
     */
    private void setTextValues(TextView band1Text, TextView band2Text, TextView band3Text, TextView mulText, TextView totText, int position) {
        values = resistorData.getValues();
        mulValues = resistorData.getMulValues();
        totValues = resistorData.getTotValues();
        band1Text.setText(values[position]);
        band2Text.setText(values[position]);
        band3Text.setText(values[position]);
        mulText.setText(mulValues[position]);
        // Row 0 of the tolerance column keeps whatever text its layout gives it.
        if (position > 0)
            totText.setText(totValues[position]);
    }

    /**
     * This is called as setOnClick(cBand1, cBand2, cMul, cTot, cBand3, i), so mulCard is the
     * multiplier column, totCard the tolerance one and band3Card the third digit band. The parameter
     * order does not follow the column order. Each listener ignores positions whose value text is
     * empty. Otherwise it highlights the chosen cell, paints the column's colour swatch,
     * recalculates, and moves the matching filter spinner to the same choice.
     */
    private void setOnClick(CardView band1Card, CardView band2Card, CardView mulCard, CardView totCard, CardView band3Card, final int pos) {
        // First digit band: stores the row in cardBandPos, then recalculates using the other
        // columns' stored rows.
        band1Card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (values[pos].length() > 0) {
                    // Clearing first leaves exactly one highlighted cell in the column.
                    clearAll(Band1);
                    cardBandPos = pos;
                    Band1[pos].setBackground(getResources().getDrawable(resistorData.getDrawable(pos)));
                    textColorBand1.setBackground(new ColorDrawable(getResources().getColor(resistorData.getColors(pos))));
                    calculateValues();
                    // Moving the spinner also fires its selection listener, which copies the row
                    // into filterBandPos so the dialog reflects the card.
                    sBand1.setSelection(cardBandPos);
                }
            }
        });

        band2Card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (values[pos].length() > 0) {
                    clearAll(Band2);
                    cardBand2Pos = pos;
                    Band2[pos].setBackground(getResources().getDrawable(resistorData.getDrawable(pos)));
                    textColorBand2.setBackground(new ColorDrawable(getResources().getColor(resistorData.getColors(pos))));
                    calculateValues();
                    sBand2.setSelection(cardBand2Pos);
                }
            }
        });

        // Multiplier column; writes cardMulPos, which picks the calculateValues branch.
        mulCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mulValues[pos].length() > 0) {
                    clearAll(Mul);
                    cardMulPos = pos;
                    Mul[pos].setBackground(getResources().getDrawable(resistorData.getDrawable(pos)));
                    textColorBandMul.setBackground(new ColorDrawable(getResources().getColor(resistorData.getColors(pos))));
                    calculateValues();
                    // Inverse of the sMul listener's mapping: cards 0 to 7 use the same spinner
                    // index, and card 10 maps to spinner 8, card 11 to spinner 9.
                    if (pos <= 7) {
                        sMul.setSelection(cardMulPos);
                    } else {
                        sMul.setSelection(cardMulPos-2);
                    }
                }
            }
        });

        // Tolerance column; its text is appended to the result unless it is one character or
        // shorter.
        totCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (totValues[pos].length() > 0) {
                    clearAll(Tot);
                    cardTotPos = pos;
                    Tot[pos].setBackground(getResources().getDrawable(resistorData.getDrawable(pos)));
                    textColorBandTotl.setBackground(new ColorDrawable(getResources().getColor(resistorData.getColors(pos))));
                    calculateValues();
                    // Inverse of the sTot mapping: cards 0 to 2 keep their index, cards 5 to 8
                    // become spinner 3 to 6, and cards 10 upward become spinner 7 upward.
                    if (pos<=2){
                        sTot.setSelection(cardTotPos);
                    }else if (pos>2 && pos<=8){
                        sTot.setSelection(cardTotPos-2);
                    }else {
                        sTot.setSelection(cardTotPos-3);
                    }
                }
            }
        });

        // Third digit band, handled like the first two but writing cardBand3Pos.
        band3Card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (values[pos].length() > 0) {
                    clearAll(Band3);
                    cardBand3Pos = pos;
                    Band3[pos].setBackground(getResources().getDrawable(resistorData.getDrawable(pos)));
                    textColorBand3.setBackground(new ColorDrawable(getResources().getColor(resistorData.getColors(pos))));
                    calculateValues();
                    sBand3.setSelection(cardBand3Pos);
                }
            }
        });
    }

    /**
     * Builds the result from the five stored positions. The three digit strings are joined and
     * parsed, then a branch per multiplier position scales and formats them, with sub-branches for
     * which digit positions are 0. Each branch sets both the displayed text and SEARCH_TEXT.
     * Multiplier positions 8 and 9 have no branch, so the display and SEARCH_TEXT keep their
     * previous values then.
     */
    private void calculateValues() {
        int nVals;
        String Band1Val = values[cardBandPos];
        String Band2Val = values[cardBand2Pos];
        String Band3Val = values[cardBand3Pos];
        String TotVal = totValues[cardTotPos];
        // A tolerance string of length 0 or 1 is dropped, so nothing is appended after the unit.
        if (TotVal.length()<=1){
            TotVal="";
        }
        // Joins the digit strings, so "1", "2" and "5" give 125; any non-numeric string would make
        // parseInt throw.
        nVals = Integer.parseInt(Band1Val + "" + Band2Val + "" + Band3Val);
        // Position 0 shows the joined number in ohms, e.g. 125 becomes "125 Ω " plus tolerance.
        if (cardMulPos == 0) {
            nVals *= 1;
            String val1 = String.valueOf(nVals) + " Ω "+TotVal;
            // The unit is swapped for a space first, then replaceAll reads TotVal as a pattern; an
            // empty TotVal leaves the string unchanged, so 125 yields "125 ".
            SEARCH_TEXT = val1.replaceAll(" Ω ", " ").replaceAll(TotVal, "");
            // Only the second setText shows; clearing first does not change the outcome.
            resultTextView.setText("");
            resultTextView.setText(val1);
        } else if (cardMulPos == 1) {
            String val2;
            if (cardBandPos > 0 && cardBand2Pos > 0 && cardBand3Pos > 0) {
                double doVal=nVals*0.01;
                // DecimalFormat with this pattern uses the default locale's decimal separator and
                // always prints two decimals.
                DecimalFormat decimalFormat=new DecimalFormat("0.00");
                val2 =  decimalFormat.format(doVal) + " KΩ "+TotVal;
                // Tolerance removed, then every "0" character, then the unit, so "1.20 KΩ "
                // becomes "1.2 ".
                SEARCH_TEXT=val2.replaceAll(TotVal,"").replace("0","").replaceAll(" KΩ "," ");
            } else if (cardBandPos > 0 && cardBand2Pos > 0 && cardBand3Pos == 0) {
                double doVal=nVals*0.01;
                DecimalFormat decimalFormat=new DecimalFormat("0.00");
                val2 =  decimalFormat.format(doVal) + " KΩ "+TotVal;
                SEARCH_TEXT=val2.replaceAll(TotVal,"").replace("0","").replaceAll(" KΩ "," ");
            } else if (cardBandPos > 0 && cardBand2Pos == 0 && cardBand3Pos > 0) {
                double doVal=nVals*0.01;
                DecimalFormat decimalFormat=new DecimalFormat("0.00");
                val2 =  decimalFormat.format(doVal) + " KΩ "+TotVal;
                // Only a zero followed by a space is removed, so a trailing zero goes but inner
                // zeros stay: "1.50 KΩ " becomes "1.5 ".
                SEARCH_TEXT=val2.replaceAll(TotVal,"").replace("0 "," ").replaceAll(" KΩ "," ");
            } else if (cardBandPos > 0 && cardBand2Pos == 0 && cardBand3Pos == 0) {
                // Uses the first digit string alone in kilohms, so "1" shows "1 KΩ ".
                nVals= Integer.parseInt(Band1Val);
                val2 = String.valueOf(nVals) + " KΩ "+TotVal;
                SEARCH_TEXT=val2.replaceAll(" KΩ "," ").replaceAll(TotVal,"");
            } else if (cardBandPos == 0 && cardBand2Pos > 0 && cardBand3Pos > 0) {
                // Drops the first digit and scales the other two by 10 in ohms: "2" and "5" give
                // 250, shown as "250 Ω ".
                nVals = Integer.parseInt(Band2Val + "" + Band3Val)*10;
                val2 = String.valueOf(nVals) + " Ω "+TotVal;
                SEARCH_TEXT=val2.replaceAll(" Ω "," ").replaceAll(TotVal,"");
            }else if (cardBandPos == 0 && cardBand2Pos > 0 && cardBand3Pos == 0) {
                nVals = Integer.parseInt(Band2Val + "" + Band3Val)*10;
                val2 = String.valueOf(nVals) + " Ω "+TotVal;
                SEARCH_TEXT=val2.replaceAll(" Ω "," ").replaceAll(TotVal,"");
            }else if (cardBandPos == 0 && cardBand2Pos == 0 && cardBand3Pos > 0) {
                // Only the third digit string times 10, so "5" gives "50 Ω ".
                nVals=Integer.parseInt(Band3Val)*10;
                val2 = String.valueOf(nVals) + " Ω "+TotVal;
                SEARCH_TEXT=val2.replaceAll(" Ω "," ").replaceAll(TotVal,"");
            } else {
                val2 = Band1Val + " Ω "+TotVal;
                SEARCH_TEXT=val2.replaceAll(" Ω "," ").replaceAll(TotVal,"");
            }
            resultTextView.setText("");
            resultTextView.setText(val2);
        } else if (cardMulPos == 2) {
            String tenVol;
            if (cardBandPos > 0 && cardBand2Pos > 0 && cardBand3Pos > 0 && (cardBand3Pos == 1 || cardBand3Pos == 2 || cardBand3Pos == 6 || cardBand3Pos == 7)) {
                double dVal=nVals*0.1;
                DecimalFormat decimalFormat=new DecimalFormat("0.00");
                tenVol =  decimalFormat.format(dVal) + " KΩ "+TotVal;
                SEARCH_TEXT=tenVol.replaceAll(TotVal,"").replace("0","").replaceAll(" KΩ "," ");
            } else if (cardBandPos > 0 && cardBand2Pos > 0 && cardBand3Pos > 0) {
                double dVal=nVals*0.1;
                DecimalFormat decimalFormat=new DecimalFormat("0.00");
                tenVol =  decimalFormat.format(dVal) + " KΩ "+TotVal;
                SEARCH_TEXT=tenVol.replaceAll(TotVal,"").replace("0","").replaceAll(" KΩ "," ");
            } else if (cardBandPos > 0 && cardBand2Pos > 0 && cardBand3Pos == 0) {
                // Third position 0: the first two digit strings, unscaled, in kilohms, e.g. "12 KΩ
                // ".
                nVals = Integer.parseInt(Band1Val + "" + Band2Val)*1;
                tenVol = String.valueOf(nVals) + " KΩ "+TotVal;
                SEARCH_TEXT=tenVol.replaceAll(" KΩ "," ").replaceAll(TotVal,"");
            } else if (cardBandPos > 0 && cardBand2Pos == 0 && cardBand3Pos > 0){
                double dVal=nVals*0.1;
                DecimalFormat decimalFormat=new DecimalFormat("0.00");
                tenVol =  decimalFormat.format(dVal) + " KΩ "+TotVal;
                SEARCH_TEXT=tenVol.replaceAll(TotVal,"").replace("0 "," ").replaceAll(" KΩ "," ");
            } else if (cardBandPos > 0 && cardBand2Pos == 0 && cardBand3Pos == 0){
                // First digit string times 10 in kilohms: "1" gives "10 KΩ ".
                nVals=Integer.parseInt(Band1Val)*10;
                tenVol = String.valueOf(nVals) + " KΩ "+TotVal;
                SEARCH_TEXT=tenVol.replaceAll(" KΩ "," ").replaceAll(TotVal,"");
            } else if (cardBandPos == 0 && cardBand2Pos > 0 && cardBand3Pos > 0){
                // Re-parses from the second and third strings, so "2" and "5" give 25 and then
                // "2.50 KΩ ".
                nVals = Integer.parseInt(Band2Val + "" + Band3Val);
                double dVal=nVals*0.1;
                DecimalFormat decimalFormat=new DecimalFormat("0.00");
                tenVol =  decimalFormat.format(dVal) + " KΩ "+TotVal;
                SEARCH_TEXT=tenVol.replaceAll(TotVal,"").replace("0","").replaceAll(" KΩ "," ");
            } else if (cardBandPos == 0 && cardBand2Pos > 0 && cardBand3Pos == 0){
                // Second digit string alone in kilohms.
                tenVol = String.valueOf(Integer.parseInt(Band2Val)) + " KΩ "+TotVal;
                SEARCH_TEXT=tenVol.replaceAll(" KΩ "," ").replaceAll(TotVal,"");
            } else if (cardBandPos == 0 && cardBand2Pos == 0 && cardBand3Pos > 0){
                // Third digit string times 100 in ohms: "5" gives "500 Ω ".
                tenVol = String.valueOf(Integer.parseInt(Band3Val)*100) + " Ω "+TotVal;
                SEARCH_TEXT=tenVol.replaceAll(" Ω "," ").replaceAll(TotVal,"");
            } else {
                tenVol = Band1Val + " Ω "+TotVal;
                SEARCH_TEXT=tenVol.replaceAll(" Ω "," ").replaceAll(TotVal,"");
            }
            resultTextView.setText("");
            resultTextView.setText(tenVol);
        } else if (cardMulPos == 3) {
            String hunVal;
            if (cardBandPos > 0 && cardBand2Pos > 0 && cardBand3Pos > 0) {
                hunVal = String.valueOf(Integer.parseInt(Band1Val + "" + Band2Val + "" + Band3Val)) + " KΩ "+TotVal;
            } else if (cardBandPos == 0 && cardBand2Pos > 0 && cardBand3Pos > 0) {
                hunVal = String.valueOf(Integer.parseInt(Band2Val + "" + Band3Val)) + " KΩ "+TotVal;
            } else if (cardBandPos == 0 && cardBand2Pos == 0 && cardBand3Pos > 0) {
                hunVal = String.valueOf(Integer.parseInt(Band3Val)) + " KΩ "+TotVal;
            } else if (cardBandPos == 0 && cardBand2Pos > 0 && cardBand3Pos == 0) {
                hunVal = String.valueOf(Integer.parseInt(Band2Val + "" + Band3Val)) + " KΩ "+TotVal;
            } else if (cardBandPos > 0 && cardBand2Pos == 0 && cardBand3Pos > 0) {
                hunVal = String.valueOf(nVals) + " KΩ "+TotVal;
            } else if (cardBandPos > 0 && cardBand2Pos == 0 && cardBand3Pos == 0) {
                hunVal = String.valueOf(nVals)  + " KΩ "+TotVal;
            } else if (cardBandPos > 0 && cardBand2Pos > 0 && cardBand3Pos == 0) {
                hunVal = String.valueOf(nVals) + " KΩ "+TotVal;
            } else {
                hunVal = Band1Val + " Ω "+TotVal;
            }
            // Shared by every branch above: removes either unit, then the tolerance, so "125 KΩ "
            // gives "125 ".
            SEARCH_TEXT=hunVal.replaceAll(" KΩ "," ").replaceAll(" Ω "," ").replaceAll(TotVal,"");
            resultTextView.setText("");
            resultTextView.setText(hunVal);
        } else if (cardMulPos == 4) {
            String mulVal;
            if (cardBandPos > 0 && cardBand2Pos > 0 && cardBand3Pos > 0){
                nVals=Integer.parseInt(Band1Val + "" + Band2Val + "" + Band3Val);
                double dVal=nVals*0.01;
                DecimalFormat decimalFormat=new DecimalFormat("0.00");
                mulVal =  decimalFormat.format(dVal) + " MΩ "+TotVal;
                SEARCH_TEXT=mulVal.replaceAll(TotVal,"").replace("0","").replaceAll(" MΩ "," ");
            } else if (cardBandPos > 0 && cardBand2Pos > 0 && cardBand3Pos == 0) {
                double dVal=nVals*0.01;
                DecimalFormat decimalFormat=new DecimalFormat("0.00");
                mulVal =  decimalFormat.format(dVal) + " MΩ "+TotVal;
                SEARCH_TEXT=mulVal.replaceAll(TotVal,"").replace("0","").replaceAll(" MΩ "," ");
            } else if (cardBandPos == 0 && cardBand2Pos > 0 && cardBand3Pos > 0) {
                // First position 0: the last two digit strings times 10 in kilohms, "2" and "5"
                // giving "250 KΩ ".
                mulVal = String.valueOf((Integer.parseInt(Band2Val + "" + Band3Val))*10) + " KΩ "+TotVal;
                SEARCH_TEXT=mulVal.replaceAll(" KΩ "," ").replaceAll(TotVal,"");
            } else if (cardBandPos == 0 && cardBand2Pos == 0 && cardBand3Pos > 0) {
                mulVal = String.valueOf((Integer.parseInt(Band3Val)*10)) + " KΩ "+TotVal;
                SEARCH_TEXT=mulVal.replaceAll(" KΩ "," ").replaceAll(TotVal,"");
            } else if (cardBandPos == 0 && cardBand2Pos > 0 && cardBand3Pos == 0) {
                mulVal = String.valueOf((Integer.parseInt(Band2Val + "" + Band3Val)*10)) + " KΩ "+TotVal;
                SEARCH_TEXT=mulVal.replaceAll(" KΩ "," ").replaceAll(TotVal,"");
            } else if (cardBandPos > 0 && cardBand2Pos == 0 && cardBand3Pos > 0) {
                // Zeros are kept in the search text here: nVals of 105 shows "1.05 MΩ " and
                // searches "1.05 ".
                mulVal = new DecimalFormat("0.00").format(nVals*0.01) + " MΩ "+TotVal;
                SEARCH_TEXT=mulVal.replaceAll(" MΩ "," ").replaceAll(TotVal,"");
            } else if (cardBandPos > 0 && cardBand2Pos == 0 && cardBand3Pos == 0) {
                // First digit string alone in megohms.
                mulVal = String.valueOf((Integer.parseInt(Band1Val))) + " MΩ "+TotVal;
                SEARCH_TEXT=mulVal.replaceAll(" MΩ "," ").replaceAll(TotVal,"");
            } else {
                // All three positions 0: first digit string in ohms, as in the other multipliers.
                mulVal = Band1Val + " Ω "+TotVal;
                SEARCH_TEXT=mulVal.replaceAll(" Ω "," ").replaceAll(TotVal,"");
            }
            resultTextView.setText("");
            resultTextView.setText(mulVal);
        } else if (cardMulPos == 5) {
            String thonMegVal;
            if (cardBandPos > 0 && cardBand2Pos > 0 && cardBand3Pos > 0) {
                double dVal=nVals*0.1;
                DecimalFormat decimalFormat=new DecimalFormat("0.00");
                thonMegVal =  decimalFormat.format(dVal) + " MΩ "+TotVal;
                SEARCH_TEXT=thonMegVal.replaceAll(TotVal,"").replace("0","").replaceAll(" MΩ "," ");
            } else if (cardBandPos > 0 && cardBand2Pos > 0 && cardBand3Pos == 0) {
                // The first two digit strings unscaled in megohms, e.g. "12 MΩ ".
                thonMegVal = String.valueOf(Integer.parseInt(Band1Val + "" + Band2Val)) + " MΩ "+TotVal;
                SEARCH_TEXT=thonMegVal.replaceAll(" MΩ "," ").replaceAll(TotVal,"");
            } else if (cardBandPos == 0 && cardBand2Pos > 0 && cardBand3Pos > 0) {
                double dVal=nVals*0.1;
                DecimalFormat decimalFormat=new DecimalFormat("0.00");
                thonMegVal =  decimalFormat.format(dVal) + " MΩ "+TotVal;
                SEARCH_TEXT=thonMegVal.replaceAll(TotVal,"").replace("0","").replaceAll(" MΩ "," ");
            } else if (cardBandPos == 0 && cardBand2Pos == 0 && cardBand3Pos > 0) {
                // Third digit string times 100 in kilohms: "5" gives "500 KΩ ".
                thonMegVal = String.valueOf((Integer.parseInt(Band3Val)*100)) + " KΩ "+TotVal;
                SEARCH_TEXT=thonMegVal.replaceAll(" KΩ "," ").replaceAll(TotVal,"");
            } else if (cardBandPos == 0 && cardBand2Pos > 0 && cardBand3Pos == 0) {
                // Second digit string alone in megohms.
                thonMegVal = String.valueOf((Integer.parseInt(Band2Val))) + " MΩ "+TotVal;
                SEARCH_TEXT=thonMegVal.replaceAll(" MΩ "," ").replaceAll(TotVal,"");
            } else if (cardBandPos > 0 && cardBand2Pos == 0 && cardBand3Pos > 0) {
                double dVal=nVals*0.1;
                DecimalFormat decimalFormat=new DecimalFormat("0.00");
                thonMegVal = decimalFormat.format(dVal) + " MΩ "+TotVal;
                SEARCH_TEXT=thonMegVal.replaceAll(TotVal,"").replace("0 "," ").replaceAll(" MΩ "," ");
            } else if (cardBandPos > 0 && cardBand2Pos == 0 && cardBand3Pos == 0) {
                // Parses the first and second digit strings together, so the second position's
                // string is included even though its position is 0.
                thonMegVal = String.valueOf(Integer.parseInt(Band1Val + "" + Band2Val)) + " MΩ "+TotVal;
                SEARCH_TEXT=thonMegVal.replaceAll(" MΩ "," ").replaceAll(TotVal,"");
            } else {
                thonMegVal = Band1Val + " Ω "+TotVal;
                SEARCH_TEXT=thonMegVal.replaceAll(" Ω "," ").replaceAll(TotVal,"");
            }
            resultTextView.setText("");
            resultTextView.setText(thonMegVal);
        } else if (cardMulPos == 6) {
            String fMegVal;
            if (cardBandPos > 0 && cardBand2Pos > 0 && cardBand3Pos > 0) {
                fMegVal = String.valueOf(Integer.parseInt(Band1Val + "" + Band2Val + "" + Band3Val)) + " MΩ "+TotVal;
                SEARCH_TEXT=fMegVal.replaceAll(" MΩ "," ").replaceAll(TotVal,"");
            } else if (cardBandPos == 0 && cardBand2Pos > 0 && cardBand3Pos > 0) {
                fMegVal = String.valueOf(Integer.parseInt(Band2Val + "" + Band3Val)) + " MΩ "+TotVal;
                SEARCH_TEXT=fMegVal.replaceAll(" MΩ "," ").replaceAll(TotVal,"");
            } else if (cardBandPos == 0 && cardBand2Pos == 0 && cardBand3Pos > 0) {
                fMegVal = String.valueOf(Integer.parseInt(Band3Val)) + " MΩ "+TotVal;
                SEARCH_TEXT=fMegVal.replaceAll(" MΩ "," ").replaceAll(TotVal,"");
            } else if (cardBandPos == 0 && cardBand2Pos > 0 && cardBand3Pos == 0) {
                fMegVal = String.valueOf(Integer.parseInt(Band2Val + "" + Band3Val)) + " MΩ "+TotVal;
                SEARCH_TEXT=fMegVal.replaceAll(" MΩ "," ").replaceAll(TotVal,"");
            } else if (cardBandPos > 0 && cardBand2Pos == 0 && cardBand3Pos > 0) {
                // nVals still holds all three joined strings from the top of the method.
                fMegVal = String.valueOf(nVals) + " MΩ "+TotVal;
                SEARCH_TEXT=fMegVal.replaceAll(" MΩ "," ").replaceAll(TotVal,"");
            } else if (cardBandPos > 0 && cardBand2Pos == 0 && cardBand3Pos == 0) {
                fMegVal = String.valueOf(nVals) + " MΩ "+TotVal;
                SEARCH_TEXT=fMegVal.replaceAll(" MΩ "," ").replaceAll(TotVal,"");
            } else if (cardBandPos > 0 && cardBand2Pos > 0 && cardBand3Pos == 0) {
                fMegVal = String.valueOf(nVals) + " MΩ "+TotVal;
                SEARCH_TEXT=fMegVal.replaceAll(" MΩ "," ").replaceAll(TotVal,"");
            } else {
                fMegVal = Band1Val + " Ω "+TotVal;
                SEARCH_TEXT=fMegVal.replaceAll(" Ω "," ").replaceAll(TotVal,"");
            }
            resultTextView.setText("");
            resultTextView.setText(fMegVal);
        } else if (cardMulPos == 7) {
            String bilVal;
            if (cardBandPos > 0 && cardBand2Pos > 0 && cardBand3Pos > 0) {
                bilVal = String.valueOf(Integer.parseInt(Band1Val + "" + Band2Val + "" + Band3Val)*10) + " MΩ "+TotVal;
                SEARCH_TEXT=bilVal.replaceAll(" MΩ "," ").replaceAll(TotVal,"");
            } else if (cardBandPos == 0 && cardBand2Pos > 0 && cardBand3Pos > 0) {
                bilVal = String.valueOf(Integer.parseInt(Band2Val + "" + Band3Val)*10) + " MΩ "+TotVal;
                SEARCH_TEXT=bilVal.replaceAll(" MΩ "," ").replaceAll(TotVal,"");
            } else if (cardBandPos == 0 && cardBand2Pos == 0 && cardBand3Pos > 0) {
                bilVal = String.valueOf(Integer.parseInt(Band3Val)*10) + " MΩ "+TotVal;
                SEARCH_TEXT=bilVal.replaceAll(" MΩ "," ").replaceAll(TotVal,"");
            } else if (cardBandPos == 0 && cardBand2Pos > 0 && cardBand3Pos == 0) {
                bilVal = String.valueOf(Integer.parseInt(Band2Val + "" + Band3Val)*10) + " MΩ "+TotVal;
                SEARCH_TEXT=bilVal.replaceAll(" MΩ "," ").replaceAll(TotVal,"");
            } else if (cardBandPos > 0 && cardBand2Pos == 0 && cardBand3Pos > 0) {
                bilVal = String.valueOf(nVals*10) + " MΩ "+TotVal;
                SEARCH_TEXT=bilVal.replaceAll(" MΩ "," ").replaceAll(TotVal,"");
            } else if (cardBandPos > 0 && cardBand2Pos == 0 && cardBand3Pos == 0) {
                bilVal = String.valueOf(nVals*10) + " MΩ "+TotVal;
                SEARCH_TEXT=bilVal.replaceAll(" MΩ "," ").replaceAll(TotVal,"");
            } else if (cardBandPos > 0 && cardBand2Pos > 0 && cardBand3Pos == 0) {
                bilVal = String.valueOf(nVals*10) + " MΩ "+TotVal;
                SEARCH_TEXT=bilVal.replaceAll(" MΩ "," ").replaceAll(TotVal,"");
            } else {
                bilVal = Band1Val + " Ω "+TotVal;
                SEARCH_TEXT=bilVal.replaceAll(" Ω "," ").replaceAll(TotVal,"");
            }
            resultTextView.setText("");
            resultTextView.setText(bilVal);
        } else if (cardMulPos == 10) {
            String siVol;
            if (cardBandPos > 0 && cardBand2Pos > 0 && cardBand3Pos > 0) {
                double dVal=nVals*0.1;
                DecimalFormat decimalFormat=new DecimalFormat("0.00");
                siVol =  decimalFormat.format(dVal)+ " Ω "+TotVal;
                SEARCH_TEXT=siVol.replaceAll(TotVal,"").replace("0","").replaceAll(" Ω "," ");
            } else if (cardBandPos == 0 && cardBand2Pos > 0 && cardBand3Pos > 0) {
                nVals = Integer.parseInt(Band2Val + "" + Band3Val);
                double dVal=nVals*0.1;
                DecimalFormat decimalFormat=new DecimalFormat("0.00");
                siVol =  decimalFormat.format(dVal)+ " Ω "+TotVal;
                SEARCH_TEXT=siVol.replaceAll(TotVal,"").replace("0","").replaceAll(" Ω "," ");
            } else if (cardBandPos == 0 && cardBand2Pos == 0 && cardBand3Pos > 0) {
                // Third digit string alone, divided by 10: "5" gives "0.50 Ω ".
                nVals = Integer.parseInt(Band3Val);
                double dVal=nVals*0.1;
                DecimalFormat decimalFormat=new DecimalFormat("0.00");
                siVol =  decimalFormat.format(dVal)+ " Ω "+TotVal;
                // Only a zero before a space goes, so "0.50 Ω " searches "0.5 ".
                SEARCH_TEXT=siVol.replaceAll(TotVal,"").replace("0 "," ").replaceAll(" Ω "," ");
            } else if (cardBandPos == 0 && cardBand2Pos > 0 && cardBand3Pos == 0) {
                siVol = String.valueOf(Integer.parseInt(Band2Val)) + " Ω "+TotVal;
                SEARCH_TEXT=siVol.replaceAll(" Ω "," ").replaceAll(TotVal,"");
            } else if (cardBandPos > 0 && cardBand2Pos == 0 && cardBand3Pos > 0) {
                double dVal=nVals*0.1;
                DecimalFormat decimalFormat=new DecimalFormat("0.00");
                siVol =  decimalFormat.format(dVal)+ " Ω "+TotVal;
                SEARCH_TEXT=siVol.replaceAll(TotVal,"").replace("0 "," ").replaceAll(" Ω "," ");
            } else if (cardBandPos > 0 && cardBand2Pos == 0 && cardBand3Pos == 0) {
                // First digit string times 10 in ohms: "1" gives "10 Ω ".
                siVol = String.valueOf(Integer.parseInt(Band1Val)*10) + " Ω "+TotVal;
                SEARCH_TEXT=siVol.replaceAll(" Ω "," ").replaceAll(TotVal,"");
            } else if (cardBandPos > 0 && cardBand2Pos > 0 && cardBand3Pos == 0) {
                // The first two digit strings unscaled in ohms.
                siVol = String.valueOf(Integer.parseInt(Band1Val + "" + Band2Val)) + " Ω "+TotVal;
                SEARCH_TEXT=siVol.replaceAll(" Ω "," ").replaceAll(TotVal,"");
            } else {
                siVol = Band1Val + " Ω "+TotVal;
                SEARCH_TEXT=siVol.replaceAll(" Ω "," ").replaceAll(TotVal,"");
            }
            resultTextView.setText("");
            resultTextView.setText(siVol);
        } else if (cardMulPos == 11) {
            String sevEmp;
            if (cardBandPos > 0 && cardBand2Pos > 0 && cardBand3Pos > 0) {
                double dVal=nVals*0.01;
                DecimalFormat decimalFormat=new DecimalFormat("0.00");
                sevEmp =  decimalFormat.format(dVal) + " Ω "+TotVal;
                SEARCH_TEXT=sevEmp.replaceAll(TotVal,"").replace("0","").replaceAll(" Ω "," ");
            } else if (cardBandPos == 0 && cardBand2Pos > 0 && cardBand3Pos > 0) {
                // The last two digit strings divided by 100: "2" and "5" give "0.25 Ω ".
                nVals=Integer.parseInt(Band2Val + "" + Band3Val);
                double dVal=nVals*0.01;
                DecimalFormat decimalFormat=new DecimalFormat("0.00");
                sevEmp =  decimalFormat.format(dVal) + " Ω "+TotVal;
                SEARCH_TEXT=sevEmp.replaceAll(TotVal,"").replace("0 "," ").replaceAll(" Ω "," ");
            } else if (cardBandPos == 0 && cardBand2Pos == 0 && cardBand3Pos > 0) {
                nVals=Integer.parseInt(Band3Val);
                double dVal=nVals*0.01;
                DecimalFormat decimalFormat=new DecimalFormat("0.00");
                sevEmp =  decimalFormat.format(dVal) + " Ω "+TotVal;
                SEARCH_TEXT=sevEmp.replaceAll(TotVal,"").replace("0 "," ").replaceAll(" Ω "," ");
            } else if (cardBandPos == 0 && cardBand2Pos > 0 && cardBand3Pos == 0) {
                nVals=Integer.parseInt(Band2Val + "" + Band3Val);
                double dVal=nVals*0.01;
                DecimalFormat decimalFormat=new DecimalFormat("0.00");
                sevEmp =  decimalFormat.format(dVal) + " Ω "+TotVal;
                SEARCH_TEXT=sevEmp.replaceAll(TotVal,"").replace("0 "," ").replaceAll(" Ω "," ");
            } else if (cardBandPos > 0 && cardBand2Pos == 0 && cardBand3Pos > 0) {
                double dVal=nVals*0.01;
                DecimalFormat decimalFormat=new DecimalFormat("0.00");
                sevEmp =  decimalFormat.format(dVal) + " Ω "+TotVal;
                SEARCH_TEXT=sevEmp.replaceAll(TotVal,"").replace("0 "," ").replaceAll(" Ω "," ");
            } else if (cardBandPos > 0 && cardBand2Pos == 0 && cardBand3Pos == 0) {
                // First digit string alone in ohms.
                sevEmp = String.valueOf(Integer.parseInt(Band1Val)) + " Ω "+TotVal;
                SEARCH_TEXT=sevEmp.replaceAll(" Ω "," ").replaceAll(TotVal,"");
            } else if (cardBandPos > 0 && cardBand2Pos > 0 && cardBand3Pos == 0) {
                // Parses the same three strings as nVals at the top, so the value is unchanged.
                nVals=Integer.parseInt(Band1Val + "" + Band2Val + "" + Band3Val);
                double dVal=nVals*0.01;
                DecimalFormat decimalFormat=new DecimalFormat("0.00");
                sevEmp =  decimalFormat.format(dVal) + " Ω "+TotVal;
                SEARCH_TEXT=sevEmp.replaceAll(TotVal,"").replace("0","").replaceAll(" Ω "," ");
            } else {
                sevEmp = Band1Val + " Ω "+TotVal;
                SEARCH_TEXT=sevEmp.replaceAll(" Ω "," ").replaceAll(TotVal,"");
            }
            resultTextView.setText("");
            resultTextView.setText(sevEmp);
        }
    }

    /**
     * Sets every cell in the given column to a transparent background, leaving none highlighted
     * until the caller sets one.
     */
    private void clearAll(TextView[] views) {
        for (int i = 0; i < views.length; i++) {
            views[i].setBackground(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Builds the filter dialog, fills its five spinners from ResistorData lists, and installs the
     * listeners that translate spinner indices into card positions for Apply.
     */
    private void initDialog() {
        dValues = new ArrayList<>();
        dMulVal = new ArrayList<>();
        dTotVal = new ArrayList<>();
        // Each list comes from its own ResistorData instance, replacing the lists created just
        // above.
        dValues = new ResistorData().getArrayValues();
        dMulVal = new ResistorData().getListMul();
        dTotVal = new ResistorData().getListTot();
        // Tied to the host activity, which is why onDestroyView dismisses it.
        fDialog = new Dialog(getActivity());
        fDialog.setContentView(R.layout.dialog_four_filter);
        fDialog.setTitle("Filters :");
        // The spinners live in the dialog's content view, so setContentView must come before these
        // lookups.
        sBand1 = fDialog.findViewById(R.id.band1_content);
        sBand2 = fDialog.findViewById(R.id.band2_content);
        sBand3 = fDialog.findViewById(R.id.band3_content);
        sMul = fDialog.findViewById(R.id.multi_content);
        sTot = fDialog.findViewById(R.id.tot_content);
        btnApplyFilter = fDialog.findViewById(R.id.dFilterApply);
        // The three digit spinners share one list instance, so their entries are always identical.
        setAdapter(sBand1, dValues);
        setAdapter(sBand2, dValues);
        setAdapter(sBand3, dValues);
        setAdapter(sMul, dMulVal);
        setAdapter(sTot, dTotVal);

        // Paints the spinner's shown item with the chosen row's colour. getChildAt(0) is the view
        // for the selected item, and the cast needs the spinner_item layout to be a TextView.
        sBand1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Entry 0 also gets white text on its colour.
                if (i == 0) {
                    ((TextView) adapterView.getChildAt(0)).setBackgroundColor(getResources().getColor(resistorData.getColors(i)));
                    ((TextView) adapterView.getChildAt(0)).setTextColor(Color.WHITE);
                    filterBandPos = i;
                } else {
                    ((TextView) adapterView.getChildAt(0)).setBackgroundColor(getResources().getColor(resistorData.getColors(i)));
                    filterBandPos = i;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Same as the first band, for the second digit band.
        sBand2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == 0) {
                    ((TextView) adapterView.getChildAt(0)).setBackgroundColor(getResources().getColor(resistorData.getColors(i)));
                    ((TextView) adapterView.getChildAt(0)).setTextColor(Color.WHITE);
                    filterBand2Pos = i;
                } else {
                    ((TextView) adapterView.getChildAt(0)).setBackgroundColor(getResources().getColor(resistorData.getColors(i)));
                    filterBand2Pos = i;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Same again for the third digit band.
        sBand3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == 0) {
                    ((TextView) adapterView.getChildAt(0)).setBackgroundColor(getResources().getColor(resistorData.getColors(i)));
                    ((TextView) adapterView.getChildAt(0)).setTextColor(Color.WHITE);
                    filterBand3Pos = i;
                } else {
                    ((TextView) adapterView.getChildAt(0)).setBackgroundColor(getResources().getColor(resistorData.getColors(i)));
                    filterBand3Pos = i;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Entries 0 to 7 map straight to card positions 0 to 7.
        sMul.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == 0) {
                    ((TextView) adapterView.getChildAt(0)).setBackgroundColor(getResources().getColor(resistorData.getColors(i)));
                    ((TextView) adapterView.getChildAt(0)).setTextColor(Color.WHITE);
                    filterMulPos = i;
                } else if (i <= 7) {
                    ((TextView) adapterView.getChildAt(0)).setBackgroundColor(getResources().getColor(resistorData.getColors(i)));
                    filterMulPos = i;
                } else {
                    // spinner entries above 7 map to card positions two further on
                    ((TextView) adapterView.getChildAt(0)).setBackgroundColor(getResources().getColor(resistorData.getColors(i+2)));
                    filterMulPos = i+2;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Spinner 3 to 6 map to cards 5 to 8 and spinner 7 upward to cards 10 upward, so Apply
        // never selects tolerance cards 3, 4 or 9.
        sTot.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Entry 0 is stored as card 0, whose tolerance text setTextValues never sets.
                if (i == 0) {
                    ((TextView) adapterView.getChildAt(0)).setBackgroundColor(getResources().getColor(resistorData.getColors(i)));
                    ((TextView) adapterView.getChildAt(0)).setTextColor(Color.WHITE);
                    filterTotPos = i;
                } else if (i <= 2) {
                    ((TextView) adapterView.getChildAt(0)).setBackgroundColor(getResources().getColor(resistorData.getColors(i)));
                    filterTotPos = i;
                } else if (i>2 && i<=6) {
                    ((TextView) adapterView.getChildAt(0)).setBackgroundColor(getResources().getColor(resistorData.getColors(i+2)));
                    filterTotPos = i+2;
                }else {
                    ((TextView) adapterView.getChildAt(0)).setBackgroundColor(getResources().getColor(resistorData.getColors(i+3)));
                    filterTotPos = i+3;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Replays the dialog's choices as card clicks, which highlight the cells, recalculate and
        // resync the spinners. Each click stores its own position, so the last click's calculation
        // uses all five.
        btnApplyFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A card whose value text is empty ignores the click, so that column keeps its
                // earlier selection.
                cBand1[filterBandPos].performClick();
                cBand2[filterBand2Pos].performClick();
                cBand3[filterBand3Pos].performClick();
                cMul[filterMulPos].performClick();
                cTot[filterTotPos].performClick();
                // Apply dismisses only a showing dialog, so a repeat tap does nothing extra.
                if (fDialog.isShowing())
                    fDialog.dismiss();
            }
        });
    }

    /**
     * spinner_item renders the closed spinner and d_spinner_item the drop-down rows; the adapter
     * wraps the given list directly.
     */
    private void setAdapter(Spinner spinner, ArrayList<String> lists) {
        spinnerAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, lists);
        spinnerAdapter.setDropDownViewResource(R.layout.d_spinner_item);
        spinner.setAdapter(spinnerAdapter);
    }
}
