/*
 * Configures an activity: the dia17, rutina9 and rutina_9 IDs go to RutinaEjerciciosActivity, and
 * prepareWordsList appends four man m1 entries to the inherited wordsList.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R9.Dias;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.RutinaEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Day 17 of rutina9. No file gives its exercises; they are those of R3Dia18Activityy (nearest day
 * of the same plan).
 */
public class R3Dia17Activityy extends RutinaEjerciciosActivity {

    public R3Dia17Activityy() {
        super(R.string.dia17, R.string.rutina9, R.drawable.rutina_9);
    }

    /**
     * Uses man_m1_7 to m1_10 with series 5, 4, 4, 4, the same pattern R3Dia15Activityy uses for
     * m6; that makes 17 series and 204 repetitions.
     */
    @Override
    protected void prepareWordsList() {
        // man_m1_7 and m1_8 also appear in R3Dia10Activityy, where they take 2 series.
        wordsList.add(new Word("tS0dRJl1nf0", R.string.man_m1_7, R.string.man_m1_7, "man_m1_7.gif", R.string.hint_reps, "12", R.string.hint_series, "5"));
        wordsList.add(new Word("92NOG_GGx1Y", R.string.man_m1_8, R.string.man_m1_8, "man_m1_8.gif", R.string.hint_reps, "12", R.string.hint_series, "4"));
        wordsList.add(new Word("WM1nN6uSt4g", R.string.man_m1_9, R.string.man_m1_9, "man_m1_9.gif", R.string.hint_reps, "12", R.string.hint_series, "4"));
        wordsList.add(new Word("TwToX4YGBKE", R.string.man_m1_10, R.string.man_m1_10, "man_m1_10.gif", R.string.hint_reps, "12", R.string.hint_series, "4"));
    }
}
