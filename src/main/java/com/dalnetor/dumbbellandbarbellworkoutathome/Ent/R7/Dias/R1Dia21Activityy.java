/*
 * Builds the rutina7 day 21 screen: resource ids for day, routine and image go to
 * RutinaEjerciciosActivity, and prepareWordsList adds five m2 entries to the inherited wordsList.
 * The entries match R1Dia11Activityy one for one, so both must be edited together to stay alike.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R7.Dias;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.RutinaEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Day 21 of rutina7. No file gives its exercises; they are those of R1Dia2Activityy (m2 day; plans
 * 7/8 train m1 m2 m3 m6 m7 m8 m9 in turn).
 */
public class R1Dia21Activityy extends RutinaEjerciciosActivity {

    public R1Dia21Activityy() {
        super(R.string.dia21, R.string.rutina7, R.drawable.rutina_7);
    }

    /**
     * Fills the wordsList field inherited from the base class instead of returning a list.
     */
    @Override
    protected void prepareWordsList() {
        // Reps stay at "12" and series at "4" for every entry, and both are passed as strings.
        wordsList.add(new Word("OKmjt5j5oH4", R.string.man_m2_6, R.string.man_m2_6, "man_m2_6.gif", R.string.hint_reps, "12", R.string.hint_series, "4"));
        wordsList.add(new Word("fnUEunWiv6Q", R.string.man_m2_7, R.string.man_m2_7, "man_m2_7.gif", R.string.hint_reps, "12", R.string.hint_series, "4"));
        wordsList.add(new Word("UsZvVJwWlQw", R.string.man_m2_8, R.string.man_m2_8, "man_m2_8.gif", R.string.hint_reps, "12", R.string.hint_series, "4"));
        wordsList.add(new Word("ZtcHYLIKiho", R.string.man_m2_9, R.string.man_m2_9, "man_m2_9.gif", R.string.hint_reps, "12", R.string.hint_series, "4"));
        wordsList.add(new Word("2hZ3oA7mlIQ", R.string.man_m2_10, R.string.man_m2_10, "man_m2_10.gif", R.string.hint_reps, "12", R.string.hint_series, "4"));
    }
}
