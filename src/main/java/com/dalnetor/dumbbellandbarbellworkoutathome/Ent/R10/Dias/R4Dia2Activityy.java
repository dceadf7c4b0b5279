/*
 * Sets up day 2 of the rutina10 plan. The constructor passes the day title, the plan title and the
 * image. prepareWordsList adds the odd-numbered barra_m2 exercises 1, 3, 5, 7 and 9 at "15" reps,
 * with series 4, 3, 3, 4 and 3, for 17 in all.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R10.Dias;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.RutinaEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Day 2 of rutina10. No file gives its exercises; they are those of R4Dia1Activityy (nearest day
 * of the same plan).
 */
public class R4Dia2Activityy extends RutinaEjerciciosActivity {

    /**
     * dia2 is the title; the rutina10 title and rutina_10 image are shared with the other days
     * here.
     */
    public R4Dia2Activityy() {
        super(R.string.dia2, R.string.rutina10, R.drawable.rutina_10);
    }

    /**
     * Only adds to wordsList, so the entries keep the order written.
     */
    @Override
    protected void prepareWordsList() {
        // The third argument repeats the name resource, and the series value is the string "4".
        wordsList.add(new Word("yrEfR4WEiRk", R.string.barra_m2_1, R.string.barra_m2_1, "barra_m2_1.gif", R.string.hint_reps, "15", R.string.hint_series, "4"));
        wordsList.add(new Word("HTWaWHZBueY", R.string.barra_m2_3, R.string.barra_m2_3, "barra_m2_3.gif", R.string.hint_reps, "15", R.string.hint_series, "3"));
        wordsList.add(new Word("2e77cHGVTAk", R.string.barra_m2_5, R.string.barra_m2_5, "barra_m2_5.gif", R.string.hint_reps, "15", R.string.hint_series, "3"));
        wordsList.add(new Word("vrF4ay46-Mu", R.string.barra_m2_7, R.string.barra_m2_7, "barra_m2_7.gif", R.string.hint_reps, "15", R.string.hint_series, "4"));
        wordsList.add(new Word("hd8D9jtXcjM", R.string.barra_m2_9, R.string.barra_m2_9, "barra_m2_9.gif", R.string.hint_reps, "15", R.string.hint_series, "3"));
    }
}
