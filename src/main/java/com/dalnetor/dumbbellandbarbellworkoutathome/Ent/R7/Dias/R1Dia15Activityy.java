package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R7.Dias;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.RutinaEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Day 15 of rutina7. No file gives its exercises; they are those of R1Dia25Activityy (m7 day;
 * plans 7/8 train m1 m2 m3 m6 m7 m8 m9 in turn).
 */
public class R1Dia15Activityy extends RutinaEjerciciosActivity {

    public R1Dia15Activityy() {
        super(R.string.dia15, R.string.rutina7, R.drawable.rutina_7);
    }

    @Override
    protected void prepareWordsList() {
        wordsList.add(new Word("yqgVG9zGJmY", R.string.man_m7_1, R.string.man_m7_1, "man_m7_1.gif", R.string.hint_reps, "12", R.string.hint_series, "4"));
        wordsList.add(new Word("UsJaPqr7v4E", R.string.man_m7_9, R.string.man_m7_9, "man_m7_9.gif", R.string.hint_reps, "12", R.string.hint_series, "4"));
        wordsList.add(new Word("ha3olCNhpMc", R.string.man_m7_11, R.string.man_m7_11, "man_m7_11.gif", R.string.hint_reps, "12", R.string.hint_series, "4"));
        wordsList.add(new Word("WjL79fO2YF4", R.string.man_m7_15, R.string.man_m7_15, "man_m7_15.gif", R.string.hint_reps, "12", R.string.hint_series, "4"));
    }
}
