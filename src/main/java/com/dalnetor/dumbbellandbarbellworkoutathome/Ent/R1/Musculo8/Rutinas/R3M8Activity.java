package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo8.Rutinas;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.RutinaEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Routine 3 of the musculo_9 menu. No file gives its exercises; they are those of R3M7Activity
 * (same row of Musculo7), its m8 exercises as the m9 ones of the same number (wrapped to 1..13 /
 * 1..12).
 */
public class R3M8Activity extends RutinaEjerciciosActivity {

    public R3M8Activity() {
        super(R.string.rutinas3, R.string.musculo_9, R.drawable.rutina_2);
    }

    @Override
    protected void prepareWordsList() {
        wordsList.add(new Word("kog9jqhO3GQ", R.string.man_m9_13, R.string.musculo_9, "man_m9_13.gif", R.string.hint_reps, "15", R.string.hint_series, "3"));
        wordsList.add(new Word("RhfZDHOKgzE", R.string.man_m9_1, R.string.musculo_9, "man_m9_1.gif", R.string.hint_reps, "15", R.string.hint_series, "3"));
        wordsList.add(new Word("Hh1lqhK6txM", R.string.barra_m9_3, R.string.musculo_9, "barra_m9_3.gif", R.string.hint_reps, "15", R.string.hint_series, "3"));
        wordsList.add(new Word("qIvyeeHmMRQ", R.string.barra_m9_4, R.string.musculo_9, "barra_m9_4.gif", R.string.hint_reps, "15", R.string.hint_series, "3"));
    }
}
