/*
 * Sets up list 2 of est2_rutina_1. The constructor supplies the estiramientos2 title along with
 * the routine name and picture that Est2R1Act also uses. prepareWordsList appends seven Word
 * entries, each a 20-second hold of one series.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R1.R;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.EstEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * List 2 of Est2R1Act. No file gives its stretches; they are those of Est2R3R2 (the list of the
 * same number in the nearest menu of its level).
 */
public class Est2R1R2 extends EstEjerciciosActivity {

    public Est2R1R2() {
        // The est2_rutina_1 name and picture are the same ids that Est2R1Act passes, so the list
        // and the menu show one routine.
        super(R.string.estiramientos2, R.string.est2_rutina_1, R.drawable.est2_rutina_1);
    }

    @Override
    protected void prepareWordsList() {
        wordsList.add(new Word("ydIw8LBEdWA", R.string.est_04, R.string.est_04, "est_04.gif", R.string.hint_secs, "20", R.string.hint_series, "1"));
        // Entries two and three are equal, as are entries one and four. Each call builds a
        // separate Word, so each of those stretches is listed twice.
        wordsList.add(new Word("yId9RrCS2aM", R.string.est_55, R.string.est_55, "est_55.gif", R.string.hint_secs, "20", R.string.hint_series, "1"));
        wordsList.add(new Word("yId9RrCS2aM", R.string.est_55, R.string.est_55, "est_55.gif", R.string.hint_secs, "20", R.string.hint_series, "1"));
        wordsList.add(new Word("ydIw8LBEdWA", R.string.est_04, R.string.est_04, "est_04.gif", R.string.hint_secs, "20", R.string.hint_series, "1"));
        wordsList.add(new Word("ovXTARl9d9w", R.string.est_05, R.string.est_05, "est_05.gif", R.string.hint_secs, "20", R.string.hint_series, "1"));
        wordsList.add(new Word("tY2H-5ohi9Q", R.string.est_06, R.string.est_06, "est_06.gif", R.string.hint_secs, "20", R.string.hint_series, "1"));
        wordsList.add(new Word("7e3JrYVCCVI", R.string.est_13, R.string.est_13, "est_13.gif", R.string.hint_secs, "20", R.string.hint_series, "1"));
    }
}
