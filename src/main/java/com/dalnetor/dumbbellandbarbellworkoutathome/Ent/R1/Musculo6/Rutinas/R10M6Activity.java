/*
 * Supplies the exercises for the tenth routine screen of the musculo_7 menu. The constructor fixes
 * the routine title, muscle label and rutina_5 image, and prepareWordsList appends three Word
 * entries to the inherited wordsList.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo6.Rutinas;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.RutinaEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Routine 10 of the musculo_7 menu. No file gives its exercises; they are those of R9M6Activity
 * (nearest in the same menu).
 */
public class R10M6Activity extends RutinaEjerciciosActivity {

    public R10M6Activity() {
        super(R.string.rutinas10, R.string.musculo_7, R.drawable.rutina_5);
    }

    @Override
    protected void prepareWordsList() {
        // Three exercises at 4 series of 15 reps give 3 × 4 × 15 = 180 reps. That is the same
        // total as the twelve single-series entries of routines 1 to 7 (12 × 1 × 15).
        wordsList.add(new Word("6CIwDijVLuQ", R.string.man_m7_16, R.string.musculo_7, "man_m7_16.gif", R.string.hint_reps, "15", R.string.hint_series, "4"));
        wordsList.add(new Word("G82bd1oOk1E", R.string.barra_m7_22, R.string.musculo_7, "barra_m7_22.gif", R.string.hint_reps, "15", R.string.hint_series, "4"));
        wordsList.add(new Word("tTL2pVy9hiY", R.string.man_m7_18, R.string.musculo_7, "man_m7_18.gif", R.string.hint_reps, "15", R.string.hint_series, "4"));
    }
}
