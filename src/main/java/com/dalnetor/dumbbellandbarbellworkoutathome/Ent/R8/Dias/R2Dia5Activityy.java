/*
 * Configures an activity with the dia5, rutina8 and rutina_8 resources, then appends five barra m6
 * entries to the inherited wordsList, each with "15" after hint_reps.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R8.Dias;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.RutinaEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Day 5 of rutina8. No file gives its exercises; they are those of R2Dia14Activityy (m6 day; plans
 * 7/8 train m1 m2 m3 m6 m7 m8 m9 in turn).
 */
public class R2Dia5Activityy extends RutinaEjerciciosActivity {

    public R2Dia5Activityy() {
        super(R.string.dia5, R.string.rutina8, R.drawable.rutina_8);
    }

    /**
     * Identical entry for entry to R2Dia23Activityy: m6_2, 4, 6, 8 and 10 at series 3, 4, 3, 4, 3.
     * The two lists are separate copies.
     */
    @Override
    protected void prepareWordsList() {
        // The 17 series at 15 repetitions each give 255 repetitions for the list.
        wordsList.add(new Word("NLAkcuUknEo", R.string.barra_m6_2, R.string.barra_m6_2, "barra_m6_2.gif", R.string.hint_reps, "15", R.string.hint_series, "3"));
        wordsList.add(new Word("gOW7JYrP3xw", R.string.barra_m6_4, R.string.barra_m6_4, "barra_m6_4.gif", R.string.hint_reps, "15", R.string.hint_series, "4"));
        wordsList.add(new Word("k17nuDRp2l0", R.string.barra_m6_6, R.string.barra_m6_6, "barra_m6_6.gif", R.string.hint_reps, "15", R.string.hint_series, "3"));
        wordsList.add(new Word("w8tq3-9aLWc", R.string.barra_m6_8, R.string.barra_m6_8, "barra_m6_8.gif", R.string.hint_reps, "15", R.string.hint_series, "4"));
        wordsList.add(new Word("2UcTzFrPGJ0", R.string.barra_m6_10, R.string.barra_m6_10, "barra_m6_10.gif", R.string.hint_reps, "15", R.string.hint_series, "3"));
    }
}
