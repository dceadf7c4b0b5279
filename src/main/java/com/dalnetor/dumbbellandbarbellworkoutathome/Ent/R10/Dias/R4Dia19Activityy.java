/*
 * Sets up day 19 of the rutina10 plan. It has the same six barra_m8 entries, in the same order, as
 * R4Dia18Activityy: 15, 16, 7, 8, 9 and 10. Each has "15" reps and "2" series, or 12 series in
 * total, and only the dia19 title differs.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R10.Dias;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.RutinaEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Day 19 of rutina10. No file gives its exercises; they are those of R4Dia17Activityy (nearest day
 * of the same plan).
 */
public class R4Dia19Activityy extends RutinaEjerciciosActivity {

    /**
     * Passes the dia19 title along with the rutina10 plan title and the rutina_10 image.
     */
    public R4Dia19Activityy() {
        super(R.string.dia19, R.string.rutina10, R.drawable.rutina_10);
    }

    /**
     * Only adds to wordsList; the base class decides when this runs.
     */
    @Override
    protected void prepareWordsList() {
        // Arguments follow the pattern id, name resource, the same name resource again, GIF file
        // name, reps label with "15", series label with "2".
        wordsList.add(new Word("rQ8Frwc9Yb8", R.string.barra_m8_15, R.string.barra_m8_15, "barra_m8_15.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("oa1nVvMlWwk", R.string.barra_m8_16, R.string.barra_m8_16, "barra_m8_16.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("ArEkpNtyN3k", R.string.barra_m8_7, R.string.barra_m8_7, "barra_m8_7.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("ZtCjsJIunA4", R.string.barra_m8_8, R.string.barra_m8_8, "barra_m8_8.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("psuFzZ1UwhE", R.string.barra_m8_9, R.string.barra_m8_9, "barra_m8_9.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("rfYorR_LMs4", R.string.barra_m8_10, R.string.barra_m8_10, "barra_m8_10.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
    }
}
