/*
 * Runs a colour-code resistor calculator on a screen of four rows of twelve colour cards: two
 * digit rows, a multiplier row and a tolerance row. onCreateView binds the cards and their labels
 * into arrays indexed by position 0 to 11, then paints and labels them from a ResistorData
 * instance and gives every card a tap listener. A tap records that row's position, moves the row's
 * highlight and colour chip, and calls Calculate to rebuild the result text and the static
 * SEARCH_TEXT. It then moves the matching spinner in a filter dialog, whose Apply button replays
 * the spinner choices as taps. The check-price button sends SEARCH_TEXT plus "ohm" to a store app
 * if one is installed, otherwise to a web search.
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

/**
 * Every row array and every ResistorData lookup use the same position index, so card i, label i,
 * colour i and value i of a row all describe one colour; keeping that alignment is what lets the
 * loops in onCreateView treat all four rows with a single index.
 */
public class ThreeResistor extends Fragment {

    /**
     * Root of the inflated layout; every findViewById in initText and initCard searches it, so it
     * must be assigned before either of them runs.
     */
    private View mView;
    /**
     * The four colour chips take the chosen colour as background on each tap, resultTextView
     * receives the text built by Calculate, and checkPriceTextView starts the shop search.
     */
    private TextView textColorBand1, textColorBand2, textColorBandMul, textColorBandTotl, checkPriceTextView, resultTextView;
    private ImageView filterView;

    /**
     * The numbered card and label fields are read only while building the arrays below; after
     * initText and initCard, all code goes through cBand1, Band1 and their sibling arrays.
     */
    private CardView cBand1_0,cBand1_1,cBand1_2,cBand1_3,cBand1_4,cBand1_5,cBand1_6,cBand1_7,cBand1_8,cBand1_9,cBand1_10,cBand1_11;
    private CardView cBand2_0,cBand2_1,cBand2_2,cBand2_3,cBand2_4,cBand2_5,cBand2_6,cBand2_7,cBand2_8,cBand2_9,cBand2_10,cBand2_11;
    private CardView mulcBand1_0,mulcBand1_1,mulcBand1_2,mulcBand1_3,mulcBand1_4,mulcBand1_5,mulcBand1_6,mulcBand1_7,mulcBand1_8,mulcBand1_9,mulcBand1_10,mulcBand1_11;
    private CardView totCBand_0,totCBand_1,totCBand_2,totCBand_3,totCBand_4,totCBand_5,totCBand_6,totCBand_7,totCBand_8,totCBand_9,totCBand_10,totCBand_11;
    private TextView textBand1_0,textBand1_1,textBand1_2,textBand1_3,textBand1_4,textBand1_5,textBand1_6,textBand1_7,textBand1_8,textBand1_9,textBand1_10,textBand1_11;
    private TextView textBand2_0,textBand2_1,textBand2_2,textBand2_3,textBand2_4,textBand2_5,textBand2_6,textBand2_7,textBand2_8,textBand2_9,textBand2_10,textBand2_11;
    private TextView mulBand_0,mulBand_1,mulBand_2,mulBand_3,mulBand_4,mulBand_5,mulBand_6,mulBand_7,mulBand_8,mulBand_9,mulBand_10,mulBand_11;
    private TextView totBand_0,totBand_1,totBand_2,totBand_3,totBand_4,totBand_5,totBand_6,totBand_7,totBand_8,totBand_9,totBand_10,totBand_11;

    /**
     * Set in onAttach and used only by the check-price listener to reach the package manager.
     */
    private Context context;
    /**
     * Spinners that live in the filter dialog; initDialog creates them, and the card listeners
     * move them with setSelection so the dialog reflects the current cards.
     */
    private Spinner sBand1, sBand2, sMul, sTot;
    private TextView btnApplyFilter;

    /**
     * Entry lists for the filter spinners; initDialog replaces all three with lists from
     * ResistorData before setAdapter wraps them.
     */
    private ArrayList<String> dValues = new ArrayList<>();
    private ArrayList<String> dMulVal = new ArrayList<>();
    private ArrayList<String> dTotVal = new ArrayList<>();
    private ArrayAdapter<String> adapter0, adapter1, adapter2, adapter3;

    /**
     * Label rows indexed by card position; the selected label in each row carries the highlight
     * drawable, and clearAll resets a whole row before a new label gets it.
     */
    private TextView Band1[], Band2[], Mul[],Tot[];
    /**
     * Value strings from ResistorData, indexed by card position. setTextValues loads them, and
     * both the tap guards and Calculate read them, so they must be filled before any card can be
     * tapped.
     */
    private String values[], mulValues[], totValues[];
    /**
     * Card rows indexed by position; the filter's Apply button calls performClick on these, so a
     * filtered position must be a valid index into them.
     */
    private CardView cBand1[], cBand2[], cMul[], cTot[];

    /**
     * Supplies colour and drawable resource ids per position as well as the value arrays; the
     * dialog lists come from separate ResistorData instances.
     */
    private ResistorData resistorData;
    /**
     * Current selection in each row, written only by card taps and read by Calculate. All start at
     * 0, so the first Calculate after a single tap combines that tap with position 0 of the other
     * three rows.
     */
    private int cardBandPos = 0, cardBand2Pos = 0, cardMulPos = 0, cardTotPos = 0;
    /**
     * The filter spinners' choices, as card positions. Only Apply turns them into card taps, so a
     * dialog closed without Apply leaves the positions above as they were.
     */
    private int filterBandPos = 0, filterBand2Pos = 0, filterMulPos = 0, filterTotPos = 0;

    /**
     * Created once per view in initDialog and dismissed in onDestroyView.
     */
    private Dialog fDialog;
    /**
     * Static, so the last calculated value is shared by every instance of this fragment and
     * outlives its view; Calculate writes it and the check-price listener appends "ohm" to it.
     */
    private static String SEARCH_TEXT = "";

    /**
     * obdaviaUrl is the search prefix; the check-price listener appends the query and
     * "&post_type=product" to it.
     */
    private String obdaviaUrl = "https://shop.example/?s=", obdaviaExp = "https://shop.example/Buy-Resistors-Online.php";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent, so the container is not used here; the fragment machinery
        // attaches the returned view itself.
        mView = inflater.inflate(R.layout.fragment_three_resistor, null);
        resistorData = new ResistorData();
        // initText and initCard must run before the loops below, which index the arrays they build
        // and use Band1's length, twelve, as the count for all four rows.
        initText();
        initCard();
        for(int i=0;i<Band1.length;i++){
            setBackground(cBand1[i],cBand2[i],cMul[i],cTot[i],i);
        }
        // Besides labelling, setTextValues loads values, mulValues and totValues, which the tap
        // listeners and Calculate read.
        for (int i=0; i< Band1.length;i++){
            setTextValues(Band1[i],Band2[i],Mul[i],Tot[i],i);
        }

        // Each listener captures its own pos as a final parameter, so every card keeps the index
        // it was wired with.
        for (int i=0;i<Band1.length;i++){
            setOnClick(cBand1[i],cBand2[i],cMul[i],cTot[i],i);
        }
        // Builds the dialog and its spinners before the view is returned, so the spinners that
        // card listeners move already exist when the first tap can arrive.
        initDialog();
        // The dialog keeps its spinner choices between openings; only its Apply button changes the
        // cards and the result.
        filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fDialog.show();
            }
        });
        checkPriceTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // SEARCH_TEXT holds the last value without its unit sign, so after a 47 Ω
                    // result with no tolerance text it is "47 " and the query becomes "47 ohm".
                    String _finalText = SEARCH_TEXT + "ohm";
                    // Prefer the store app if installed, otherwise fall back to the web search
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.obdavia.solutions.nevonexpress");
                    if (intent != null) {
                        // The store app receives the query as an intent extra instead of a URL.
                        intent.putExtra("productSearched", _finalText);
                        intent.addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER);
                        startActivity(intent);
                    } else {
                        // Web fallback: the query is appended to the search prefix as is, followed
                        // by the product filter parameter.
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(obdaviaUrl + _finalText + "&post_type=product"));
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return mView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the check-price listener, which looks up the store app through this context's
        // package manager.
        this.context=context;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The filter dialog belongs to this view's activity; left showing, its window would leak.
        fDialog.dismiss();
    }

    /**
     * Paints the card at pos in all four rows with the same colour: getColors returns a colour
     * resource id, which getResources turns into the actual colour value.
     */
    private void setBackground(CardView band1Card, CardView band2Card, CardView mulCard, CardView totCard, int pos) {
        band1Card.setCardBackgroundColor(getResources().getColor(resistorData.getColors(pos)));
        band2Card.setCardBackgroundColor(getResources().getColor(resistorData.getColors(pos)));
        mulCard.setCardBackgroundColor(getResources().getColor(resistorData.getColors(pos)));
        totCard.setCardBackgroundColor(getResources().getColor(resistorData.getColors(pos)));
    }

    /**
     * Binds the result, chip and filter views, then packs each row's twelve labels into an array
     * in position order; the order inside each array initializer is what links label i to value i.
     */
    private void initText() {
        resultTextView = mView.findViewById(R.id.textResultView);
        checkPriceTextView = mView.findViewById(R.id.textThreePrice);
        textColorBand1 = mView.findViewById(R.id.textFirstColor);
        textColorBand2 = mView.findViewById(R.id.textSecondColor);
        textColorBandMul = mView.findViewById(R.id.textThirdColor);
        textColorBandTotl = mView.findViewById(R.id.textLastColor);
        filterView = mView.findViewById(R.id.filterButton);

        textBand1_0 = mView.findViewById(R.id.Band1_Text0);
        textBand1_1 = mView.findViewById(R.id.Band1_Text1);
        textBand1_2 = mView.findViewById(R.id.Band1_Text2);
        textBand1_3 = mView.findViewById(R.id.Band1_Text3);
        textBand1_4 = mView.findViewById(R.id.Band1_Text4);
        textBand1_5 = mView.findViewById(R.id.Band1_Text5);
        textBand1_6 = mView.findViewById(R.id.Band1_Text6);
        textBand1_7 = mView.findViewById(R.id.Band1_Text7);
        textBand1_8 = mView.findViewById(R.id.Band1_Text8);
        textBand1_9 = mView.findViewById(R.id.Band1_Text9);
        textBand1_10 = mView.findViewById(R.id.Band1_Text10);
        textBand1_11 = mView.findViewById(R.id.Band1_Text11);
        Band1 = new TextView[]{textBand1_0, textBand1_1, textBand1_2, textBand1_3, textBand1_4, textBand1_5, textBand1_6, textBand1_7, textBand1_8, textBand1_9, textBand1_10, textBand1_11};
        textBand2_0 = mView.findViewById(R.id.Band2_Text0);
        textBand2_1 = mView.findViewById(R.id.Band2_Text1);
        textBand2_2 = mView.findViewById(R.id.Band2_Text2);
        textBand2_3 = mView.findViewById(R.id.Band2_Text3);
        textBand2_4 = mView.findViewById(R.id.Band2_Text4);
        textBand2_5 = mView.findViewById(R.id.Band2_Text5);
        textBand2_6 = mView.findViewById(R.id.Band2_Text6);
        textBand2_7 = mView.findViewById(R.id.Band2_Text7);
        textBand2_8 = mView.findViewById(R.id.Band2_Text8);
        textBand2_9 = mView.findViewById(R.id.Band2_Text9);
        textBand2_10 = mView.findViewById(R.id.Band2_Text10);
        textBand2_11 = mView.findViewById(R.id.Band2_Text11);
        Band2 = new TextView[]{textBand2_0, textBand2_1, textBand2_2, textBand2_3, textBand2_4, textBand2_5, textBand2_6, textBand2_7, textBand2_8, textBand2_9, textBand2_10, textBand2_11};

        mulBand_0 = mView.findViewById(R.id.Mul_Text0);
        mulBand_1 = mView.findViewById(R.id.Mul_Text1);
        mulBand_2 = mView.findViewById(R.id.Mul_Text2);
        mulBand_3 = mView.findViewById(R.id.Mul_Text3);
        mulBand_4 = mView.findViewById(R.id.Mul_Text4);
        mulBand_5 = mView.findViewById(R.id.Mul_Text5);
        mulBand_6 = mView.findViewById(R.id.Mul_Text6);
        mulBand_7 = mView.findViewById(R.id.Mul_Text7);
        mulBand_8 = mView.findViewById(R.id.Mul_Text8);
        mulBand_9 = mView.findViewById(R.id.Mul_Text9);
        mulBand_10 = mView.findViewById(R.id.Mul_Text10);
        mulBand_11 = mView.findViewById(R.id.Mul_Text11);
        Mul = new TextView[]{mulBand_0, mulBand_1, mulBand_2, mulBand_3, mulBand_4, mulBand_5, mulBand_6, mulBand_7, mulBand_8, mulBand_9, mulBand_10, mulBand_11};

        totBand_0 = mView.findViewById(R.id.Tot_Text0);
        totBand_1 = mView.findViewById(R.id.Tot_Text1);
        totBand_2 = mView.findViewById(R.id.Tot_Text2);
        totBand_3 = mView.findViewById(R.id.Tot_Text3);
        totBand_4 = mView.findViewById(R.id.Tot_Text4);
        totBand_5 = mView.findViewById(R.id.Tot_Text5);
        totBand_6 = mView.findViewById(R.id.Tot_Text6);
        totBand_7 = mView.findViewById(R.id.Tot_Text7);
        totBand_8 = mView.findViewById(R.id.Tot_Text8);
        totBand_9 = mView.findViewById(R.id.Tot_Text9);
        totBand_10 = mView.findViewById(R.id.Tot_Text10);
        totBand_11 = mView.findViewById(R.id.Tot_Text11);
        Tot = new TextView[]{totBand_0, totBand_1, totBand_2, totBand_3, totBand_4, totBand_5, totBand_6, totBand_7, totBand_8, totBand_9, totBand_10, totBand_11};
    }

    /**
     * Packs each row's twelve cards into an array in position order; that order must match the
     * label arrays, because taps on cBand1[i] highlight Band1[i].
     */
    private void initCard() {
        cBand1_0 = mView.findViewById(R.id.cardBand1_0);
        cBand1_1 = mView.findViewById(R.id.cardBand1_1);
        cBand1_2 = mView.findViewById(R.id.cardBand1_2);
        cBand1_3 = mView.findViewById(R.id.cardBand1_3);
        cBand1_4 = mView.findViewById(R.id.cardBand1_4);
        cBand1_5 = mView.findViewById(R.id.cardBand1_5);
        cBand1_6 = mView.findViewById(R.id.cardBand1_6);
        cBand1_7 = mView.findViewById(R.id.cardBand1_7);
        cBand1_8 = mView.findViewById(R.id.cardBand1_8);
        cBand1_9 = mView.findViewById(R.id.cardBand1_9);
        cBand1_10 = mView.findViewById(R.id.cardBand1_10);
        cBand1_11 = mView.findViewById(R.id.cardBand1_11);
        cBand1 = new CardView[]{cBand1_0, cBand1_1, cBand1_2, cBand1_3, cBand1_4, cBand1_5, cBand1_6, cBand1_7, cBand1_8, cBand1_9, cBand1_10, cBand1_11};
        cBand2_0 = mView.findViewById(R.id.cardBand2_0);
        cBand2_1 = mView.findViewById(R.id.cardBand2_1);
        cBand2_2 = mView.findViewById(R.id.cardBand2_2);
        cBand2_3 = mView.findViewById(R.id.cardBand2_3);
        cBand2_4 = mView.findViewById(R.id.cardBand2_4);
        cBand2_5 = mView.findViewById(R.id.cardBand2_5);
        cBand2_6 = mView.findViewById(R.id.cardBand2_6);
        cBand2_7 = mView.findViewById(R.id.cardBand2_7);
        cBand2_8 = mView.findViewById(R.id.cardBand2_8);
        cBand2_9 = mView.findViewById(R.id.cardBand2_9);
        cBand2_10 = mView.findViewById(R.id.cardBand2_10);
        cBand2_11 = mView.findViewById(R.id.cardBand2_11);
        cBand2 = new CardView[]{cBand2_0, cBand2_1, cBand2_2, cBand2_3, cBand2_4, cBand2_5, cBand2_6, cBand2_7, cBand2_8, cBand2_9, cBand2_10, cBand2_11};

        mulcBand1_0 = mView.findViewById(R.id.cardMul0);
        mulcBand1_1 = mView.findViewById(R.id.cardMul1);
        mulcBand1_2 = mView.findViewById(R.id.cardMul2);
        mulcBand1_3 = mView.findViewById(R.id.cardMul3);
        mulcBand1_4 = mView.findViewById(R.id.cardMul4);
        mulcBand1_5 = mView.findViewById(R.id.cardMul5);
        mulcBand1_6 = mView.findViewById(R.id.cardMul6);
        mulcBand1_7 = mView.findViewById(R.id.cardMul7);
        mulcBand1_8 = mView.findViewById(R.id.cardMul8);
        mulcBand1_9 = mView.findViewById(R.id.cardMul9);
        mulcBand1_10 = mView.findViewById(R.id.cardMul10);
        mulcBand1_11 = mView.findViewById(R.id.cardMul11);
        cMul = new CardView[]{mulcBand1_0, mulcBand1_1, mulcBand1_2, mulcBand1_3, mulcBand1_4, mulcBand1_5, mulcBand1_6, mulcBand1_7, mulcBand1_8, mulcBand1_9, mulcBand1_10, mulcBand1_11};

        totCBand_0 = mView.findViewById(R.id.cardTot0);
        totCBand_1 = mView.findViewById(R.id.cardTot1);
        totCBand_2 = mView.findViewById(R.id.cardTot2);
        totCBand_3 = mView.findViewById(R.id.cardTot3);
        totCBand_4 = mView.findViewById(R.id.cardTot4);
        totCBand_5 = mView.findViewById(R.id.cardTot5);
        totCBand_6 = mView.findViewById(R.id.cardTot6);
        totCBand_7 = mView.findViewById(R.id.cardTot7);
        totCBand_8 = mView.findViewById(R.id.cardTot8);
        totCBand_9 = mView.findViewById(R.id.cardTot9);
        totCBand_10 = mView.findViewById(R.id.cardTot10);
        totCBand_11 = mView.findViewById(R.id.cardTot11);
        cTot = new CardView[]{totCBand_0, totCBand_1, totCBand_2, totCBand_3, totCBand_4, totCBand_5, totCBand_6, totCBand_7, totCBand_8, totCBand_9, totCBand_10, totCBand_11};
    }

    /**
     * Labels position pos in each row: both digit rows show values, the multiplier row shows
     * mulValues and the tolerance row shows totValues.
     */
    private void setTextValues(TextView band1Text, TextView band2Text, TextView mulText, TextView totText, int pos) {
        // The arrays are fetched again on each of the twelve calls; the fields keep the last
        // fetch, which the listeners and Calculate use afterwards.
        values = resistorData.getValues();
        mulValues = resistorData.getMulValues();
        totValues = resistorData.getTotValues();
        band1Text.setText(values[pos]);
        band2Text.setText(values[pos]);
        mulText.setText(mulValues[pos]);
        // Tolerance label 0 is never set here and keeps whatever text the layout gives it.
        if (pos > 0) {
            totText.setText(totValues[pos]);
        }
    }

    /**
     * Every listener follows the same steps: skip a card whose value string is empty, clear the
     * row's highlight, record pos, highlight its label, colour the row's chip, recalculate, then
     * move the matching dialog spinner.
     */
    private void setOnClick(final CardView band1Card, final CardView band2Card, final CardView mulCard, final CardView totCard, final int pos) {
        band1Card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A position whose value string is empty is ignored entirely, leaving the previous
                // selection, highlight and result as they were.
                if (values[pos].length() > 0) {
                    clearAll(Band1);
                    // The position must be stored before Calculate runs, because Calculate reads
                    // the four stored positions rather than pos.
                    cardBandPos = pos;
                    Band1[pos].setBackground(getResources().getDrawable(resistorData.getDrawable(pos)));
                    textColorBand1.setBackground(new ColorDrawable(getResources().getColor(resistorData.getColors(pos))));
                    Calculate();
                    // Moves the dialog's spinner to match the tapped card. If the selection
                    // changes, the listener records the same position as the dialog's choice.
                    sBand1.setSelection(cardBandPos);
                }
            }
        });
        band2Card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (values[pos].length() > 0) {
                    clearAll(Band2);
                    cardBand2Pos = pos;
                    Band2[pos].setBackground(getResources().getDrawable(resistorData.getDrawable(pos)));
                    textColorBand2.setBackground(new ColorDrawable(getResources().getColor(resistorData.getColors(pos))));
                    Calculate();
                    sBand2.setSelection(cardBand2Pos);
                }
            }
        });
        mulCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The multiplier row is guarded by mulValues, not values, so its own empty entries
                // decide which cards react.
                if (mulValues[pos].length() > 0) {
                    clearAll(Mul);
                    cardMulPos = pos;
                    Mul[pos].setBackground(getResources().getDrawable(resistorData.getDrawable(pos)));
                    textColorBandMul.setBackground(new ColorDrawable(getResources().getColor(resistorData.getColors(pos))));
                    Calculate();
                    // The multiplier spinner has no entries for card positions 8 and 9
                    if (pos <= 7) {
                        sMul.setSelection(cardMulPos);
                    } else {
                        // Card 10 selects entry 8 and card 11 entry 9, the reverse of the +2
                        // applied in sMul's listener.
                        sMul.setSelection(cardMulPos-2);
                    }
                }
            }
        });
        totCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tolerance row is guarded by totValues, so positions with empty tolerance
                // text never change the selection.
                if (totValues[pos].length() > 0) {
                    clearAll(Tot);
                    cardTotPos = pos;
                    Tot[pos].setBackground(getResources().getDrawable(resistorData.getDrawable(pos)));
                    textColorBandTotl.setBackground(new ColorDrawable(getResources().getColor(resistorData.getColors(pos))));
                    Calculate();
                    // The tolerance spinner skips card positions without a tolerance value
                    if (pos <= 2) {
                        sTot.setSelection(cardTotPos);
                    } else if (pos > 2 && pos <= 8) {
                        // A card above 8 subtracts 3 and one above 2 subtracts 2: card 6 selects
                        // entry 4 and card 10 entry 7, which sTot's listener turns back into 6 and
                        // 10.
                        sTot.setSelection(cardTotPos-2);
                    } else {
                        sTot.setSelection(cardTotPos-3);
                    }
                }
            }
        });
    }

    /**
     * Resets every label in the row to transparent, so once the tap sets the new highlight, at
     * most one label per row carries it.
     */
    private void clearAll(TextView texts[]) {
        for (int i = 0; i < texts.length; i++) {
            texts[i].setBackground(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Builds the filter dialog once per view. The digit spinners list every position, while the
     * multiplier and tolerance lists are shorter, so their listeners translate a spinner index
     * into a card position before storing it for Apply.
     */
    private void initDialog() {
        dValues = new ArrayList<>();
        dMulVal = new ArrayList<>();
        dTotVal = new ArrayList<>();
        // Fresh ResistorData instances supply the spinner lists, replacing the empty lists created
        // just above.
        dValues = new ResistorData().getArrayValues();
        dMulVal = new ResistorData().getListMul();
        dTotVal = new ResistorData().getListTot();
        // Tied to the activity, which is why onDestroyView must dismiss it.
        fDialog = new Dialog(getActivity());
        fDialog.setContentView(R.layout.dialog_filter);
        sBand1 = fDialog.findViewById(R.id.band1_content);
        sBand2 = fDialog.findViewById(R.id.band2_content);
        sMul = fDialog.findViewById(R.id.multi_content);
        sTot = fDialog.findViewById(R.id.tot_content);
        btnApplyFilter = fDialog.findViewById(R.id.dFilterApply);
        setAdapter(sBand1, sBand2, sMul, sTot);

        sBand1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // getChildAt(0) is the spinner's displayed item view; it is tinted with the colour
                // of the chosen position, and position 0 also gets white text while the others
                // keep the layout's text colour.
                if (i == 0) {
                    ((TextView) adapterView.getChildAt(0)).setBackgroundColor(getResources().getColor(resistorData.getColors(i)));
                    ((TextView) adapterView.getChildAt(0)).setTextColor(Color.WHITE);
                    filterBandPos = i;
                } else {
                    ((TextView) adapterView.getChildAt(0)).setBackgroundColor(getResources().getColor(resistorData.getColors(i)));
                    // Digit spinner entries match card positions one to one, so the index is
                    // stored unchanged.
                    filterBandPos = i;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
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
                    ((TextView) adapterView.getChildAt(0)).setBackgroundColor(getResources().getColor(resistorData.getColors(i+2)));
                    // Entries above 7 skip cards 8 and 9: entry 8 stores card 10 and entry 9 card
                    // 11, and the tint uses the shifted position too.
                    filterMulPos = i + 2;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        sTot.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Entries 0 to 2 are cards 0 to 2, entries 3 to 6 are cards 5 to 8, and entries
                // from 7 on are cards 10 onward, so entry 7 stores 10.
                if (i == 0) {
                    ((TextView) adapterView.getChildAt(0)).setBackgroundColor(getResources().getColor(resistorData.getColors(i)));
                    ((TextView) adapterView.getChildAt(0)).setTextColor(Color.WHITE);
                    filterTotPos = i;
                } else if (i <= 2) {
                    ((TextView) adapterView.getChildAt(0)).setBackgroundColor(getResources().getColor(resistorData.getColors(i)));
                    filterTotPos = i;
                } else if (i > 2 && i <= 6) {
                    ((TextView) adapterView.getChildAt(0)).setBackgroundColor(getResources().getColor(resistorData.getColors(i+2)));
                    filterTotPos = i + 2;
                } else {
                    ((TextView) adapterView.getChildAt(0)).setBackgroundColor(getResources().getColor(resistorData.getColors(i+3)));
                    filterTotPos = i + 3;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        btnApplyFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Apply replays card taps, so highlighting, the colour chip, Calculate and spinner
                // sync run exactly as for a touch. Each tap stores its own position, so the last
                // Calculate call sees the full selection.
                cBand1[filterBandPos].performClick();
                // Each replayed tap passes the same empty-value guard as a touch, so a filtered
                // position with an empty value string leaves that row unchanged.
                cBand2[filterBand2Pos].performClick();
                cMul[filterMulPos].performClick();
                cTot[filterTotPos].performClick();
                if (fDialog.isShowing()) {
                    fDialog.dismiss();
                }
            }
        });
    }

    /**
     * Each spinner gets its own adapter; adapter0 and adapter1 both wrap dValues, so the two digit
     * spinners offer the same entries and their indices equal card positions.
     */
    private void setAdapter(Spinner band1, Spinner band2, Spinner mul, Spinner tot) {
        adapter0 = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, dValues);
        adapter0.setDropDownViewResource(R.layout.d_spinner_item);
        band1.setAdapter(adapter0);

        adapter1 = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, dValues);
        adapter1.setDropDownViewResource(R.layout.d_spinner_item);
        band2.setAdapter(adapter1);

        adapter2 = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, dMulVal);
        adapter2.setDropDownViewResource(R.layout.d_spinner_item);
        mul.setAdapter(adapter2);

        adapter3 = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, dTotVal);
        adapter3.setDropDownViewResource(R.layout.d_spinner_item);
        tot.setAdapter(adapter3);
    }

    /**
     * Builds the displayed value from the four stored positions: the two digit strings are joined
     * and parsed, the multiplier position picks a scale and unit, and the tolerance text is
     * appended. It also sets SEARCH_TEXT to the same number with unit and tolerance removed. Each
     * case branches on whether either digit position is 0, and some branches use one digit alone
     * instead of the joined pair.
     */
    private void Calculate() {
        String firstVal = values[cardBandPos];
        String secondVal = values[cardBand2Pos];
        String totVal = totValues[cardTotPos];
        // Tolerance text of at most one character is dropped, so the result then ends in the unit
        // and a space.
        if(totVal.length() <= 1){
            totVal = "";
        }
        // The digits are joined as text before parsing, so "4" and "7" give 47. A non-numeric
        // string makes parseInt throw, and nothing in Calculate catches it.
        int total = Integer.parseInt(firstVal + secondVal);
        String result;
        // Multiplier positions 8 and 9 fall to default, which leaves resultTextView and
        // SEARCH_TEXT as the previous call set them.
        switch (cardMulPos) {
            case 0:
                if (cardBandPos > 0 && cardBand2Pos > 0) {
                    // With 47 the result is "47 Ω " plus the tolerance text; SEARCH_TEXT turns " Ω
                    // " into one space and strips the tolerance, giving "47 ".
                    result = String.valueOf(total) + " Ω " + totVal;
                    SEARCH_TEXT = result.replaceAll(" Ω ", " ").replaceAll(totVal, "");
                } else if (cardBandPos == 0 && cardBand2Pos > 0) {
                    // Only the second digit counts when the first position is 0: a second value
                    // "7" gives "7 Ω".
                    result = String.valueOf(Integer.parseInt(secondVal)) + " Ω " + totVal;
                    SEARCH_TEXT = result.replaceAll(" Ω ", " ").replaceAll(totVal, "");
                } else if (cardBandPos > 0 && cardBand2Pos == 0) {
                    result = String.valueOf(total) + " Ω " + totVal;
                    SEARCH_TEXT = result.replaceAll(" Ω ", " ").replaceAll(totVal, "");
                } else {
                    result = String.valueOf(total) + " Ω " + totVal;
                    SEARCH_TEXT = result.replaceAll(" Ω ", " ").replaceAll(totVal, "");
                }
                resultTextView.setText("");
                resultTextView.setText(result);
                break;
            case 1:
                if (cardBandPos > 0 && cardBand2Pos > 0) {
                    // Scales by 10, so 47 becomes "470 Ω".
                    result = String.valueOf(total*10) + " Ω " + totVal;
                    SEARCH_TEXT = result.replaceAll(" Ω ", " ").replaceAll(totVal, "");
                } else if (cardBandPos == 0 && cardBand2Pos > 0) {
                    result = String.valueOf(Integer.parseInt(secondVal)*10) + " Ω " + totVal;
                    SEARCH_TEXT = result.replaceAll(" Ω ", " ").replaceAll(totVal, "");
                } else if (cardBandPos > 0 && cardBand2Pos == 0) {
                    result = String.valueOf(total*10) + " Ω " + totVal;
                    SEARCH_TEXT = result.replaceAll(" Ω ", " ").replaceAll(totVal, "");
                } else {
                    // Both digit positions are 0: the first value alone is shown in ohms with no
                    // scaling.
                    result = String.valueOf(Integer.parseInt(firstVal)) + " Ω " + totVal;
                    SEARCH_TEXT = result.replaceAll(" Ω ", " ").replaceAll(totVal, "");
                }
                resultTextView.setText("");
                resultTextView.setText(result);
                break;
            case 2:
                if (cardBandPos > 0 && cardBand2Pos > 0) {
                    // 47 × 0.1 formatted with two decimals gives "4.70 KΩ". For the search text
                    // the tolerance is removed first, then every "0" character, then the unit, so
                    // "4.70 KΩ " becomes "4.7 ".
                    double val = total * 0.1;
                    DecimalFormat df = new DecimalFormat("0.00");
                    result = df.format(val) + " KΩ " + totVal;
                    SEARCH_TEXT = result.replaceAll(totVal, "").replace("0","").replaceAll(" KΩ ", " ");
                } else if (cardBandPos == 0 && cardBand2Pos > 0) {
                    // The second digit alone times 100 stays in ohms: "7" gives "700 Ω".
                    result = String.valueOf(Integer.parseInt(secondVal)*100) + " Ω " + totVal;
                    SEARCH_TEXT = result.replaceAll(" Ω ", " ").replaceAll(totVal, "");
                } else if (cardBandPos > 0 && cardBand2Pos == 0) {
                    // The first digit alone is shown in kilohms, so "4" gives "4 KΩ".
                    result = String.valueOf(Integer.parseInt(firstVal)) + " KΩ " + totVal;
                    SEARCH_TEXT = result.replaceAll(" KΩ ", " ").replaceAll(totVal, "");
                } else {
                    result = String.valueOf(Integer.parseInt(firstVal)) + " Ω " + totVal;
                    SEARCH_TEXT = result.replaceAll(" Ω ", " ").replaceAll(totVal, "");
                }
                resultTextView.setText("");
                resultTextView.setText(result);
                break;
            case 3:
                if (cardBandPos > 0 && cardBand2Pos > 0) {
                    // Shown in kilohms without scaling: 47 gives "47 KΩ".
                    result = String.valueOf(total) + " KΩ " + totVal;
                    SEARCH_TEXT = result.replaceAll(" KΩ ", " ").replaceAll(totVal, "");
                } else if (cardBandPos == 0 && cardBand2Pos > 0) {
                    result = String.valueOf(Integer.parseInt(secondVal)) + " KΩ " + totVal;
                    SEARCH_TEXT = result.replaceAll(" KΩ ", " ").replaceAll(totVal, "");
                } else if (cardBandPos > 0 && cardBand2Pos == 0) {
                    result = String.valueOf(total) + " KΩ " + totVal;
                    SEARCH_TEXT = result.replaceAll(" KΩ ", " ").replaceAll(totVal, "");
                } else {
                    result = String.valueOf(Integer.parseInt(firstVal)) + " Ω " + totVal;
                    SEARCH_TEXT = result.replaceAll(" Ω ", " ").replaceAll(totVal, "");
                }
                resultTextView.setText("");
                resultTextView.setText(result);
                break;
            case 4:
                if (cardBandPos > 0 && cardBand2Pos > 0) {
                    // Scales by 10 in kilohms: 47 gives "470 KΩ".
                    result = String.valueOf(total*10) + " KΩ " + totVal;
                    SEARCH_TEXT = result.replaceAll(" KΩ ", " ").replaceAll(totVal, "");
                } else if (cardBandPos == 0 && cardBand2Pos > 0) {
                    result = String.valueOf(Integer.parseInt(secondVal)*10) + " KΩ " + totVal;
                    SEARCH_TEXT = result.replaceAll(" KΩ ", " ").replaceAll(totVal, "");
                } else if (cardBandPos > 0 && cardBand2Pos == 0) {
                    result = String.valueOf(total*10) + " KΩ " + totVal;
                    SEARCH_TEXT = result.replaceAll(" KΩ ", " ").replaceAll(totVal, "");
                } else {
                    result = String.valueOf(Integer.parseInt(firstVal)) + " Ω " + totVal;
                    SEARCH_TEXT = result.replaceAll(" Ω ", " ").replaceAll(totVal, "");
                }
                resultTextView.setText("");
                resultTextView.setText(result);
                break;
            case 5:
                if (cardBandPos > 0 && cardBand2Pos > 0) {
                    // Same steps as case 2 one unit up: 47 gives "4.70 MΩ" and SEARCH_TEXT "4.7 ".
                    double val = total * 0.1;
                    DecimalFormat df = new DecimalFormat("0.00");
                    result = df.format(val) + " MΩ " + totVal;
                    SEARCH_TEXT = result.replaceAll(totVal, "").replace("0","").replaceAll(" MΩ ", " ");
                } else if (cardBandPos == 0 && cardBand2Pos > 0) {
                    // The second digit alone times 100 in kilohms: "7" gives "700 KΩ".
                    result = String.valueOf(Integer.parseInt(secondVal)*100) + " KΩ " + totVal;
                    SEARCH_TEXT = result.replaceAll(" KΩ ", " ").replaceAll(totVal, "");
                } else if (cardBandPos > 0 && cardBand2Pos == 0) {
                    result = String.valueOf(Integer.parseInt(firstVal)) + " MΩ " + totVal;
                    SEARCH_TEXT = result.replaceAll(" MΩ ", " ").replaceAll(totVal, "");
                } else {
                    result = String.valueOf(Integer.parseInt(firstVal)) + " Ω " + totVal;
                    SEARCH_TEXT = result.replaceAll(" Ω ", " ").replaceAll(totVal, "");
                }
                resultTextView.setText("");
                resultTextView.setText(result);
                break;
            case 6:
                if (cardBandPos > 0 && cardBand2Pos > 0) {
                    // Shown in megohms without scaling: 47 gives "47 MΩ".
                    result = String.valueOf(total) + " MΩ " + totVal;
                    SEARCH_TEXT = result.replaceAll(" MΩ ", " ").replaceAll(totVal, "");
                } else if (cardBandPos == 0 && cardBand2Pos > 0) {
                    result = String.valueOf(Integer.parseInt(secondVal)) + " MΩ " + totVal;
                    SEARCH_TEXT = result.replaceAll(" MΩ ", " ").replaceAll(totVal, "");
                } else if (cardBandPos > 0 && cardBand2Pos == 0) {
                    result = String.valueOf(total) + " MΩ " + totVal;
                    SEARCH_TEXT = result.replaceAll(" MΩ ", " ").replaceAll(totVal, "");
                } else {
                    result = String.valueOf(Integer.parseInt(firstVal)) + " Ω " + totVal;
                    SEARCH_TEXT = result.replaceAll(" Ω ", " ").replaceAll(totVal, "");
                }
                resultTextView.setText("");
                resultTextView.setText(result);
                break;
            case 7:
                if (cardBandPos > 0 && cardBand2Pos > 0) {
                    // Scales by 10 in megohms: 47 gives "470 MΩ".
                    result = String.valueOf(total*10) + " MΩ " + totVal;
                    SEARCH_TEXT = result.replaceAll(" MΩ ", " ").replaceAll(totVal, "");
                } else if (cardBandPos == 0 && cardBand2Pos > 0) {
                    result = String.valueOf(Integer.parseInt(secondVal)*10) + " MΩ " + totVal;
                    SEARCH_TEXT = result.replaceAll(" MΩ ", " ").replaceAll(totVal, "");
                } else if (cardBandPos > 0 && cardBand2Pos == 0) {
                    result = String.valueOf(total*10) + " MΩ " + totVal;
                    SEARCH_TEXT = result.replaceAll(" MΩ ", " ").replaceAll(totVal, "");
                } else {
                    result = String.valueOf(Integer.parseInt(firstVal)) + " Ω " + totVal;
                    SEARCH_TEXT = result.replaceAll(" Ω ", " ").replaceAll(totVal, "");
                }
                resultTextView.setText("");
                resultTextView.setText(result);
                break;
            case 10:
                if (cardBandPos > 0 && cardBand2Pos > 0) {
                    // Scales by 0.1 in ohms: 47 gives "4.70 Ω", and since no zeros are stripped
                    // here the search text keeps both decimals, "4.70 ".
                    double val = total * 0.1;
                    DecimalFormat df = new DecimalFormat("0.00");
                    result = df.format(val) + " Ω " + totVal;
                    SEARCH_TEXT = result.replaceAll(" Ω ", " ").replaceAll(totVal, "");
                } else if (cardBandPos == 0 && cardBand2Pos > 0) {
                    // Formatted like the other fractions, so 5 × 0.1 prints as "0.50 Ω" (and 3 × 0.1
                    // as "0.30 Ω", not the double's "0.30000000000000004").
                    result = new DecimalFormat("0.00").format(Integer.parseInt(secondVal)*.1) + " Ω " + totVal;
                    SEARCH_TEXT = result.replaceAll(" Ω ", " ").replaceAll(totVal, "");
                } else if (cardBandPos > 0 && cardBand2Pos == 0) {
                    // With the second position 0, the first value alone is shown in ohms.
                    result = String.valueOf(Integer.parseInt(firstVal)) + " Ω " + totVal;
                    SEARCH_TEXT = result.replaceAll(" Ω ", " ").replaceAll(totVal, "");
                } else {
                    result = String.valueOf(Integer.parseInt(firstVal)) + " Ω " + totVal;
                    SEARCH_TEXT = result.replaceAll(" Ω ", " ").replaceAll(totVal, "");
                }
                resultTextView.setText("");
                resultTextView.setText(result);
                break;
            case 11:
                if (cardBandPos > 0 && cardBand2Pos > 0) {
                    // Scales by 0.01: 47 gives "0.47 Ω" and the search text "0.47 ". Here the
                    // tolerance is removed before the unit.
                    double val = total * .01;
                    DecimalFormat df = new DecimalFormat("0.00");
                    result = df.format(val) + " Ω " + totVal;
                    SEARCH_TEXT = result.replaceAll(totVal, "").replaceAll(" Ω ", " ");
                } else if (cardBandPos == 0 && cardBand2Pos > 0) {
                    // The product is turned into text with String.valueOf on the double, so its
                    // digits follow Java's default double printing rather than the two-decimal
                    // pattern used above.
                    result = String.valueOf(Integer.parseInt(secondVal)*.01) + " Ω " + totVal;
                    SEARCH_TEXT = result.replaceAll(totVal, "").replaceAll(" Ω ", " ");
                } else if (cardBandPos > 0 && cardBand2Pos == 0) {
                    // First value 5 with second position 0 means 50 × 0.01; printed as "0.50 Ω".
                    result = new DecimalFormat("0.00").format(Integer.parseInt(firstVal)*.1) + " Ω " + totVal;
                    SEARCH_TEXT = result.replaceAll(totVal, "").replaceAll(" Ω ", " ");
                } else {
                    result = String.valueOf(Integer.parseInt(firstVal)) + " Ω " + totVal;
                    SEARCH_TEXT = result.replaceAll(totVal, "").replaceAll(" Ω ", " ");
                }
                resultTextView.setText("");
                resultTextView.setText(result);
                break;
            default:
                break;
        }
    }

}
