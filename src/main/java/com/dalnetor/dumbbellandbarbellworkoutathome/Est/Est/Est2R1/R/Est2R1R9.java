/*
 * Sets up list 9 of est2_rutina_1. Six Word entries go into the inherited wordsList, each with its
 * own string id and gif and a 20-second, two-series hint pair.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R1.R;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.EstEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * List 9 of Est2R1Act. No file gives its stretches; they are those of Est2R2R9 (the list of the
 * same number in the nearest menu of its level).
 */
public class Est2R1R9 extends EstEjerciciosActivity {

    public Est2R1R9() {
        // Uses the title estiramientos9, with the routine name and picture shared by Est2R1Act and
        // its other lists.
        super(R.string.estiramientos9, R.string.est2_rutina_1, R.drawable.est2_rutina_1);
    }

    @Override
    protected void prepareWordsList() {
        // Ids run in rising order here, from est_14 to est_56, and none repeats.
        wordsList.add(new Word("xW8eKwn_tbY", R.string.est_14, R.string.est_14, "est_14.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
        wordsList.add(new Word("LtVAGRJB0F8", R.string.est_37, R.string.est_37, "est_37.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
        wordsList.add(new Word("-5gda_AtYeU", R.string.est_42, R.string.est_42, "est_42.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
        wordsList.add(new Word("THWOmmaZbug", R.string.est_45, R.string.est_45, "est_45.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
        wordsList.add(new Word("d5MZ8qV73pU", R.string.est_51, R.string.est_51, "est_51.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
        // est_56 closes this list, as it does list 8, with the same text key and the same values.
        wordsList.add(new Word("ab16DE8igYM", R.string.est_56, R.string.est_56, "est_56.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
    }
}
