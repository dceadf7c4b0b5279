/*
 * Sets up list 6 of est2_rutina_1. The constructor gives the estiramientos6 title and the routine
 * ids, and prepareWordsList appends nine Word entries, the most of any Est2R1 list shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R1.R;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.EstEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * List 6 of Est2R1Act. No file gives its stretches; they are those of Est2R2R6 (the list of the
 * same number in the nearest menu of its level).
 */
public class Est2R1R6 extends EstEjerciciosActivity {

    public Est2R1R6() {
        // The routine name and picture match Est2R1Act's own ids. Only the title id changes from
        // one list of this routine to the next.
        super(R.string.estiramientos6, R.string.est2_rutina_1, R.drawable.est2_rutina_1);
    }

    @Override
    protected void prepareWordsList() {
        // Every entry here asks for a "20"-second hold and "2" series, twice the single series
        // that lists 2 and 3 of this routine use.
        wordsList.add(new Word("57qjmNOJnOk", R.string.est_33, R.string.est_33, "est_33.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
        wordsList.add(new Word("nbjVR-l42RY", R.string.est_15, R.string.est_15, "est_15.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
        wordsList.add(new Word("ovXTARl9d9w", R.string.est_05, R.string.est_05, "est_05.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
        wordsList.add(new Word("tY2H-5ohi9Q", R.string.est_06, R.string.est_06, "est_06.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
        wordsList.add(new Word("xW8eKwn_tbY", R.string.est_14, R.string.est_14, "est_14.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
        wordsList.add(new Word("nUxyg0ewsiE", R.string.est_21, R.string.est_21, "est_21.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
        wordsList.add(new Word("iM2L31xZQzk", R.string.est_23, R.string.est_23, "est_23.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
        wordsList.add(new Word("LtVAGRJB0F8", R.string.est_37, R.string.est_37, "est_37.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
        // No id repeats in this list, unlike lists 2 and 8, so each of its nine stretches appears
        // once.
        wordsList.add(new Word("gN1D94Ef8ME", R.string.est_43, R.string.est_43, "est_43.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
    }
}
