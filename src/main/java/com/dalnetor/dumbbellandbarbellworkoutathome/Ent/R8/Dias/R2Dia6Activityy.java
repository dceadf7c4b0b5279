/*
 * Configures an activity from the dia6, rutina8 and rutina_8 resources and appends five barra m7
 * entries to the inherited wordsList through prepareWordsList.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R8.Dias;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.RutinaEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Day 6 of rutina8. No file gives its exercises; they are those of R2Dia15Activityy (m7 day; plans
 * 7/8 train m1 m2 m3 m6 m7 m8 m9 in turn).
 */
public class R2Dia6Activityy extends RutinaEjerciciosActivity {

    public R2Dia6Activityy() {
        super(R.string.dia6, R.string.rutina8, R.drawable.rutina_8);
    }

    /**
     * Same five entries and series as R2Dia25Activityy, m7_10 to m7_18 in steps of 2; a change
     * here does not carry over to that class.
     */
    @Override
    protected void prepareWordsList() {
        // Series alternate from this line on, 3, 4, 3, 4, 3, for 17 in all.
        wordsList.add(new Word("Ai2nNHpF-VI", R.string.barra_m7_10, R.string.barra_m7_10, "barra_m7_10.gif", R.string.hint_reps, "15", R.string.hint_series, "3"));
        wordsList.add(new Word("5pr-9FUZFX0", R.string.barra_m7_12, R.string.barra_m7_12, "barra_m7_12.gif", R.string.hint_reps, "15", R.string.hint_series, "4"));
        wordsList.add(new Word("kP3lsV51r_w", R.string.barra_m7_14, R.string.barra_m7_14, "barra_m7_14.gif", R.string.hint_reps, "15", R.string.hint_series, "3"));
        wordsList.add(new Word("_tMmqWRR9jo", R.string.barra_m7_16, R.string.barra_m7_16, "barra_m7_16.gif", R.string.hint_reps, "15", R.string.hint_series, "4"));
        wordsList.add(new Word("HM6dOVRtag4", R.string.barra_m7_18, R.string.barra_m7_18, "barra_m7_18.gif", R.string.hint_reps, "15", R.string.hint_series, "3"));
    }
}
