/*
 * Builds the exercise list for the day-6 screen of the rutina10 plan. The constructor passes the
 * day label, plan label and plan drawable to the base activity. prepareWordsList adds four
 * barra_m7 entries at 15 reps each, the first with 5 series and the rest with 4.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R10.Dias;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.RutinaEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Day 6 of rutina10. No file gives its exercises; they are those of R4Dia5Activityy (nearest day
 * of the same plan).
 */
public class R4Dia6Activityy extends RutinaEjerciciosActivity {

    public R4Dia6Activityy() {
        // The dia6 label is the only argument that differs from R4Dia7Activityy's constructor.
        super(R.string.dia6, R.string.rutina10, R.drawable.rutina_10);
    }

    @Override
    protected void prepareWordsList() {
        // Only the even-numbered barra_m7 exercises (2, 4, 6, 8) appear. The series are 5 + 4 + 4
        // + 4 = 17 sets of 15, which is 255 reps. R4Dia7Activityy adds an identical list, but each
        // class builds its own, so editing one leaves the other unchanged.
        wordsList.add(new Word("K7hIN0ZyAao", R.string.barra_m7_2, R.string.barra_m7_2, "barra_m7_2.gif", R.string.hint_reps, "15", R.string.hint_series, "5"));
        wordsList.add(new Word("Cav2_2N9-d8", R.string.barra_m7_4, R.string.barra_m7_4, "barra_m7_4.gif", R.string.hint_reps, "15", R.string.hint_series, "4"));
        wordsList.add(new Word("9-x4Zf7mwJk", R.string.barra_m7_6, R.string.barra_m7_6, "barra_m7_6.gif", R.string.hint_reps, "15", R.string.hint_series, "4"));
        wordsList.add(new Word("I4uDAyk25nw", R.string.barra_m7_8, R.string.barra_m7_8, "barra_m7_8.gif", R.string.hint_reps, "15", R.string.hint_series, "4"));
    }
}
