/*
 * Supplies the exercises for the first routine screen of the musculo_8 menu. The constructor
 * passes the rutinas1 title, musculo_8 label and rutina_2 image, and prepareWordsList appends four
 * Word entries to the inherited wordsList.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo7.Rutinas;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.RutinaEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Routine 1 of the musculo_8 menu. No file gives its exercises; they are those of R2M7Activity
 * (nearest in the same menu).
 */
public class R1M7Activity extends RutinaEjerciciosActivity {

    public R1M7Activity() {
        super(R.string.rutinas1, R.string.musculo_8, R.drawable.rutina_2);
    }

    @Override
    protected void prepareWordsList() {
        // Four exercises at 3 series of 15 reps make 4 × 3 × 15 = 180 reps. barra_m8_3 keeps the
        // same first argument here as in R7M7Activity, so a string id stays tied to one exercise
        // across files.
        wordsList.add(new Word("LqnD4MgXw-s", R.string.man_m8_5, R.string.musculo_8, "man_m8_5.gif", R.string.hint_reps, "15", R.string.hint_series, "3"));
        wordsList.add(new Word("TuJr1qIi23A", R.string.barra_m8_3, R.string.musculo_8, "barra_m8_3.gif", R.string.hint_reps, "15", R.string.hint_series, "3"));
        wordsList.add(new Word("psuFzZ1UwhE", R.string.barra_m8_9, R.string.musculo_8, "barra_m8_9.gif", R.string.hint_reps, "15", R.string.hint_series, "3"));
        wordsList.add(new Word("-rHEknWJv_Y", R.string.man_m8_12, R.string.musculo_8, "man_m8_12.gif", R.string.hint_reps, "15", R.string.hint_series, "3"));
    }
}
