/*
 * Sets up list 4 of the est1_rutina_4 routine, the longest R4 list shown. prepareWordsList appends
 * eleven Word entries to the inherited wordsList, each pairing a 15-second hold with one or two
 * series.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R4.R;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.EstEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * List 4 of Est1R4Act. No file gives its stretches; they are those of R3R4 (the list of the same
 * number in the nearest menu of its level).
 */
public class R4R4 extends EstEjerciciosActivity {

    public R4R4() {
        // Uses the title rutinas4 plus the est1_rutina_4 name and picture. The routine pair must
        // stay equal to its siblings' so that all lists of the routine look alike.
        super(R.string.rutinas4, R.string.est1_rutina_4, R.drawable.est1_rutina_4);
    }

    /**
     * Every entry passes the same string id twice, then a gif named after that id, then two hint
     * ids, each followed by a string value.
     */
    @Override
    protected void prepareWordsList() {
        wordsList.add(new Word("zKWQrkvFf54", R.string.est_02, R.string.est_02, "est_02.gif", R.string.hint_secs, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("DZ3IEME3gsA", R.string.est_03, R.string.est_03, "est_03.gif", R.string.hint_secs, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("nUxyg0ewsiE", R.string.est_21, R.string.est_21, "est_21.gif", R.string.hint_secs, "15", R.string.hint_series, "2"));
        // Series drop to "1" here and for est_23, est_37 and est_55, while the other seven entries
        // ask for "2". The hold time stays "15" throughout.
        wordsList.add(new Word("eDT5JzUUG2M", R.string.est_22, R.string.est_22, "est_22.gif", R.string.hint_secs, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("iM2L31xZQzk", R.string.est_23, R.string.est_23, "est_23.gif", R.string.hint_secs, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("feMf5Sx7Ljo", R.string.est_28, R.string.est_28, "est_28.gif", R.string.hint_secs, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("LtVAGRJB0F8", R.string.est_37, R.string.est_37, "est_37.gif", R.string.hint_secs, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("GvLas8jRofU", R.string.est_40, R.string.est_40, "est_40.gif", R.string.hint_secs, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("yId9RrCS2aM", R.string.est_55, R.string.est_55, "est_55.gif", R.string.hint_secs, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("uyuu4ur-XpY", R.string.est_08, R.string.est_08, "est_08.gif", R.string.hint_secs, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("CpBV6pFicXs", R.string.est_44, R.string.est_44, "est_44.gif", R.string.hint_secs, "15", R.string.hint_series, "2"));
    }
}
