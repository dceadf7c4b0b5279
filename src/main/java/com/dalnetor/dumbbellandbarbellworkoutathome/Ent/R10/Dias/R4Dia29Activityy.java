/*
 * Sets up day 29 of the rutina10 plan. It has the same eight barra_m8 entries as R4Dia27Activityy,
 * numbers 9 to 16, with series alternating 2 and 1. That gives 12 series in all, and only the
 * dia29 title differs.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R10.Dias;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.RutinaEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Day 29 of rutina10. No file gives its exercises; they are those of R4Dia26Activityy (nearest day
 * of the same plan).
 */
public class R4Dia29Activityy extends RutinaEjerciciosActivity {

    /**
     * Passes the dia29 title together with the rutina10 plan title and the rutina_10 image.
     */
    public R4Dia29Activityy() {
        super(R.string.dia29, R.string.rutina10, R.drawable.rutina_10);
    }

    /**
     * Adds entries only and does not clear earlier ones first.
     */
    @Override
    protected void prepareWordsList() {
        // The series run 2, 1, 2, 1, 2, 1, 2, 1 down the list; changing one value changes the
        // day's total of 12.
        wordsList.add(new Word("psuFzZ1UwhE", R.string.barra_m8_9, R.string.barra_m8_9, "barra_m8_9.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("rfYorR_LMs4", R.string.barra_m8_10, R.string.barra_m8_10, "barra_m8_10.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("QW5UR6PI-d0", R.string.barra_m8_11, R.string.barra_m8_11, "barra_m8_11.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("vxIsSxTHJj0", R.string.barra_m8_12, R.string.barra_m8_12, "barra_m8_12.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("Y0sDPgDmFqA", R.string.barra_m8_13, R.string.barra_m8_13, "barra_m8_13.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("bvY1J1KyBLQ", R.string.barra_m8_14, R.string.barra_m8_14, "barra_m8_14.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("rQ8Frwc9Yb8", R.string.barra_m8_15, R.string.barra_m8_15, "barra_m8_15.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("oa1nVvMlWwk", R.string.barra_m8_16, R.string.barra_m8_16, "barra_m8_16.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
    }
}
