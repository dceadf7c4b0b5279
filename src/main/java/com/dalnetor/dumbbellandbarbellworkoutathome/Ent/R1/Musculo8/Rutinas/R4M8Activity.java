package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo8.Rutinas;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.RutinaEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Routine 4 of the musculo_9 menu. No file gives its exercises; they are those of R4M7Activity
 * (same row of Musculo7), its m8 exercises as the m9 ones of the same number (wrapped to 1..13 /
 * 1..12).
 */
public class R4M8Activity extends RutinaEjerciciosActivity {

    public R4M8Activity() {
        super(R.string.rutinas4, R.string.musculo_9, R.drawable.rutina_2);
    }

    @Override
    protected void prepareWordsList() {
        wordsList.add(new Word("n9V9yrCnZoc", R.string.man_m9_6, R.string.musculo_9, "man_m9_6.gif", R.string.hint_reps, "15", R.string.hint_series, "5"));
        wordsList.add(new Word("ZKWJK4TNk4k", R.string.barra_m9_8, R.string.musculo_9, "barra_m9_8.gif", R.string.hint_reps, "15", R.string.hint_series, "5"));
    }
}
