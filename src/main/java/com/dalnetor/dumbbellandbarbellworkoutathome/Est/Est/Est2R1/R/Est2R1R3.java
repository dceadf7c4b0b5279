/*
 * Sets up list 3 of est2_rutina_1 with eight Word entries, all held "20" seconds for "1" series.
 * They are appended to the inherited wordsList in the order written.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R1.R;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.EstEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * List 3 of Est2R1Act. No file gives its stretches; they are those of Est2R3R3 (the list of the
 * same number in the nearest menu of its level).
 */
public class Est2R1R3 extends EstEjerciciosActivity {

    public Est2R1R3() {
        // estiramientos3 gives the title. The routine name and picture ids repeat those of
        // Est2R1Act and of every sibling list shown.
        super(R.string.estiramientos3, R.string.est2_rutina_1, R.drawable.est2_rutina_1);
    }

    @Override
    protected void prepareWordsList() {
        // Each entry names a string id twice, then the gif named after it. The hint ids come
        // before their values, seconds first and then series.
        wordsList.add(new Word("xW8eKwn_tbY", R.string.est_14, R.string.est_14, "est_14.gif", R.string.hint_secs, "20", R.string.hint_series, "1"));
        wordsList.add(new Word("l_7_rmnNufQ", R.string.est_20, R.string.est_20, "est_20.gif", R.string.hint_secs, "20", R.string.hint_series, "1"));
        wordsList.add(new Word("nUxyg0ewsiE", R.string.est_21, R.string.est_21, "est_21.gif", R.string.hint_secs, "20", R.string.hint_series, "1"));
        wordsList.add(new Word("iM2L31xZQzk", R.string.est_23, R.string.est_23, "est_23.gif", R.string.hint_secs, "20", R.string.hint_series, "1"));
        wordsList.add(new Word("LtVAGRJB0F8", R.string.est_37, R.string.est_37, "est_37.gif", R.string.hint_secs, "20", R.string.hint_series, "1"));
        wordsList.add(new Word("gNMPV1MlQ-o", R.string.est_39, R.string.est_39, "est_39.gif", R.string.hint_secs, "20", R.string.hint_series, "1"));
        wordsList.add(new Word("gN1D94Ef8ME", R.string.est_43, R.string.est_43, "est_43.gif", R.string.hint_secs, "20", R.string.hint_series, "1"));
        // est_42 follows est_43 here rather than preceding it, so reordering the lines by id
        // number would change the order in which entries are added.
        wordsList.add(new Word("-5gda_AtYeU", R.string.est_42, R.string.est_42, "est_42.gif", R.string.hint_secs, "20", R.string.hint_series, "1"));
    }
}
