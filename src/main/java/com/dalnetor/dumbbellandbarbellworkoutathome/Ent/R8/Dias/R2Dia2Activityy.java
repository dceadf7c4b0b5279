/*
 * Configures an activity by passing the dia2, rutina8 and rutina_8 IDs to RutinaEjerciciosActivity
 * and appending five barra m2 entries to the inherited wordsList in prepareWordsList.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R8.Dias;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.RutinaEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Day 2 of rutina8. No file gives its exercises; they are those of R4Dia1Activityy (m2 day; plans
 * 7/8 train m1 m2 m3 m6 m7 m8 m9 in turn).
 */
public class R2Dia2Activityy extends RutinaEjerciciosActivity {

    public R2Dia2Activityy() {
        super(R.string.dia2, R.string.rutina8, R.drawable.rutina_8);
    }

    /**
     * Takes the odd m2 entries 1 through 9 at series 4, 3, 3, 4, 3, 17 in all. R2Dia21Activityy
     * also draws on m2, but it adds m2_1 to m2_6 at 2 series each.
     */
    @Override
    protected void prepareWordsList() {
        wordsList.add(new Word("yrEfR4WEiRk", R.string.barra_m2_1, R.string.barra_m2_1, "barra_m2_1.gif", R.string.hint_reps, "15", R.string.hint_series, "4"));
        wordsList.add(new Word("HTWaWHZBueY", R.string.barra_m2_3, R.string.barra_m2_3, "barra_m2_3.gif", R.string.hint_reps, "15", R.string.hint_series, "3"));
        wordsList.add(new Word("2e77cHGVTAk", R.string.barra_m2_5, R.string.barra_m2_5, "barra_m2_5.gif", R.string.hint_reps, "15", R.string.hint_series, "3"));
        // As on every line, the gif name is the string resource name plus .gif.
        wordsList.add(new Word("vrF4ay46-Mu", R.string.barra_m2_7, R.string.barra_m2_7, "barra_m2_7.gif", R.string.hint_reps, "15", R.string.hint_series, "4"));
        wordsList.add(new Word("hd8D9jtXcjM", R.string.barra_m2_9, R.string.barra_m2_9, "barra_m2_9.gif", R.string.hint_reps, "15", R.string.hint_series, "3"));
    }
}
