/*
 * Sets up day 23 of the rutina10 plan. It has the same six barra_m2 entries, numbers 1 to 6, as
 * R4Dia22Activityy, each with "15" reps and "2" series, for a total of 12. Only the dia23 title
 * differs.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R10.Dias;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.RutinaEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Day 23 of rutina10. No file gives its exercises; they are those of R4Dia21Activityy (nearest day
 * of the same plan).
 */
public class R4Dia23Activityy extends RutinaEjerciciosActivity {

    /**
     * Passes the dia23 title, the rutina10 plan title and the rutina_10 image.
     */
    public R4Dia23Activityy() {
        super(R.string.dia23, R.string.rutina10, R.drawable.rutina_10);
    }

    /**
     * Adds entries only; the base class decides when and how often this runs.
     */
    @Override
    protected void prepareWordsList() {
        // Reps and series are passed as the strings "15" and "2", each next to its label resource.
        wordsList.add(new Word("yrEfR4WEiRk", R.string.barra_m2_1, R.string.barra_m2_1, "barra_m2_1.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("MEdbLbPm65E", R.string.barra_m2_2, R.string.barra_m2_2, "barra_m2_2.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("HTWaWHZBueY", R.string.barra_m2_3, R.string.barra_m2_3, "barra_m2_3.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("lnQN-X_h2qE", R.string.barra_m2_4, R.string.barra_m2_4, "barra_m2_4.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("2e77cHGVTAk", R.string.barra_m2_5, R.string.barra_m2_5, "barra_m2_5.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("5HB0bc4sGpQ", R.string.barra_m2_6, R.string.barra_m2_6, "barra_m2_6.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
    }
}
