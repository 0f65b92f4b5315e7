package obdavia.solutions.resistorcalculator;

import java.util.ArrayList;

/**
 * The colour code for the twelve card positions, in order: black, brown, red, orange, yellow,
 * green, blue, violet, grey, white, gold, silver. An empty text means the position has no value in
 * that band, so its card ignores taps and its spinner has no entry for it.
 */
public class ResistorData {

    private int colors[] = {R.color.resistor_black, R.color.resistor_brown, R.color.resistor_red,
            R.color.resistor_orange, R.color.resistor_yellow, R.color.resistor_green,
            R.color.resistor_blue, R.color.resistor_violet, R.color.resistor_grey,
            R.color.resistor_white, R.color.resistor_gold, R.color.resistor_silver};

    // Digits; gold and silver are no digit.
    private String values[] = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "", ""};
    // Grey and white are no multiplier here: cards 8 and 9 have no value.
    private String mulValues[] = {"×1", "×10", "×100", "×1K", "×10K", "×100K", "×1M", "×10M", "", "",
            "×0.1", "×0.01"};
    // Black is the one-character "no tolerance"; orange, yellow and white have none.
    private String totValues[] = {"-", "±1 %", "±2 %", "", "", "±0.5 %", "±0.25 %", "±0.1 %",
            "±0.05 %", "", "±5 %", "±10 %"};

    public int getColors(int pos) {
        return colors[pos];
    }

    /**
     * The background of a chosen label: a light ring on the dark cards, a dark ring on the light
     * ones.
     */
    public int getDrawable(int pos) {
        if (pos <= 2 || (pos >= 5 && pos <= 7)) {
            return R.drawable.resistor_mark_light;
        }
        return R.drawable.resistor_mark_dark;
    }

    public String[] getValues() {
        return values;
    }

    public String[] getMulValues() {
        return mulValues;
    }

    public String[] getTotValues() {
        return totValues;
    }

    /**
     * The spinner lists hold the non-empty texts in card order, so the band spinners' entries
     * equal card positions 0 to 9, multiplier entry 8 is card 10 and tolerance entry 3 is card 5.
     */
    public ArrayList<String> getArrayValues() {
        return listOf(values);
    }

    public ArrayList<String> getListMul() {
        return listOf(mulValues);
    }

    public ArrayList<String> getListTot() {
        return listOf(totValues);
    }

    private ArrayList<String> listOf(String texts[]) {
        ArrayList<String> list = new ArrayList<>();
        for (String text : texts) {
            if (text.length() > 0) {
                list.add(text);
            }
        }
        return list;
    }
}
