package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R7.Dias;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.RutinaEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Day 22 of rutina7. No file gives its exercises; they are those of R1Dia13Activityy (m3 day;
 * plans 7/8 train m1 m2 m3 m6 m7 m8 m9 in turn).
 */
public class R1Dia22Activityy extends RutinaEjerciciosActivity {

    public R1Dia22Activityy() {
        super(R.string.dia22, R.string.rutina7, R.drawable.rutina_7);
    }

    @Override
    protected void prepareWordsList() {
        wordsList.add(new Word("s1ITydKLGhA", R.string.man_m3_9, R.string.man_m3_9, "man_m3_9.gif", R.string.hint_reps, "12", R.string.hint_series, "4"));
        wordsList.add(new Word("fPjRfkdWDZc", R.string.man_m3_10, R.string.man_m3_10, "man_m3_10.gif", R.string.hint_reps, "12", R.string.hint_series, "4"));
        wordsList.add(new Word("HzSHOATeY6s", R.string.man_m3_11, R.string.man_m3_11, "man_m3_11.gif", R.string.hint_reps, "12", R.string.hint_series, "3"));
        wordsList.add(new Word("8f2bA4XKaGY", R.string.man_m3_12, R.string.man_m3_12, "man_m3_12.gif", R.string.hint_reps, "12", R.string.hint_series, "3"));
    }
}
