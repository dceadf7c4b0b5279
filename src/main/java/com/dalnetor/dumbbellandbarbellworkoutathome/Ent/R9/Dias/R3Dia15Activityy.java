/*
 * Configures an activity from the dia15, rutina9 and rutina_9 IDs and appends four man m6 entries
 * to the inherited wordsList in prepareWordsList.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R9.Dias;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.RutinaEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Day 15 of rutina9. No file gives its exercises; they are those of R3Dia14Activityy (nearest day
 * of the same plan).
 */
public class R3Dia15Activityy extends RutinaEjerciciosActivity {

    public R3Dia15Activityy() {
        super(R.string.dia15, R.string.rutina9, R.drawable.rutina_9);
    }

    /**
     * Covers man_m6_9 to m6_12 at series 5, 4, 4, 4, which makes 17 series or 204 repetitions at
     * 12 each.
     */
    @Override
    protected void prepareWordsList() {
        // Only this first entry takes 5 series.
        wordsList.add(new Word("AHwg8nLmpSs", R.string.man_m6_9, R.string.man_m6_9, "man_m6_9.gif", R.string.hint_reps, "12", R.string.hint_series, "5"));
        wordsList.add(new Word("pBXi5pcnPpE", R.string.man_m6_10, R.string.man_m6_10, "man_m6_10.gif", R.string.hint_reps, "12", R.string.hint_series, "4"));
        wordsList.add(new Word("ggwkkwhyINc", R.string.man_m6_11, R.string.man_m6_11, "man_m6_11.gif", R.string.hint_reps, "12", R.string.hint_series, "4"));
        wordsList.add(new Word("HodQZ5XIU5Y", R.string.man_m6_12, R.string.man_m6_12, "man_m6_12.gif", R.string.hint_reps, "12", R.string.hint_series, "4"));
    }
}
