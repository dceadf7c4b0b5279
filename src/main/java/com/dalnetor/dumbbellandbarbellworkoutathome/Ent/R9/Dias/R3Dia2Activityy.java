/*
 * Sets up day 2 of the rutina9 plan. The constructor passes the day, plan and image resource ids
 * to RutinaEjerciciosActivity, and prepareWordsList adds five Word rows to the inherited
 * wordsList, one per call, in call order.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R9.Dias;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.RutinaEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Day 2 of rutina9. No file gives its exercises; they are those of R3Dia3Activityy (nearest day of
 * the same plan).
 */
public class R3Dia2Activityy extends RutinaEjerciciosActivity {

    public R3Dia2Activityy() {
        super(R.string.dia2, R.string.rutina9, R.drawable.rutina_9);
    }

    @Override
    protected void prepareWordsList() {
        // All five rows use man_m7 resources and set hint_reps to "12". On hint_series they
        // alternate 3 and 4, starting and ending on 3.
        wordsList.add(new Word("eE6Cu6Hcucc", R.string.man_m7_8, R.string.man_m7_8, "man_m7_8.gif", R.string.hint_reps, "12", R.string.hint_series, "3"));
        wordsList.add(new Word("O3RNgQlnXtc", R.string.man_m7_10, R.string.man_m7_10, "man_m7_10.gif", R.string.hint_reps, "12", R.string.hint_series, "4"));
        wordsList.add(new Word("tqOW2TESSzI", R.string.man_m7_12, R.string.man_m7_12, "man_m7_12.gif", R.string.hint_reps, "12", R.string.hint_series, "3"));
        wordsList.add(new Word("x3Rbj9UgQLc", R.string.man_m7_14, R.string.man_m7_14, "man_m7_14.gif", R.string.hint_reps, "12", R.string.hint_series, "4"));
        wordsList.add(new Word("6CIwDijVLuQ", R.string.man_m7_16, R.string.man_m7_16, "man_m7_16.gif", R.string.hint_reps, "12", R.string.hint_series, "3"));
    }
}
