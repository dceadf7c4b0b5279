/*
 * Gives day 26 of the rutina9 plan to RutinaEjerciciosActivity. The constructor passes the day,
 * plan and image ids upward, and prepareWordsList appends six Word rows to the inherited
 * wordsList, one per call. The rows match R3Dia25Activityy's line for line, so keeping the two
 * days alike means editing both files.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R9.Dias;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.RutinaEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Day 26 of rutina9. No file gives its exercises; they are those of R3Dia27Activityy (nearest day
 * of the same plan).
 */
public class R3Dia26Activityy extends RutinaEjerciciosActivity {

    public R3Dia26Activityy() {
        // Of the three ids, only the day id differs from the other rutina9 days shown; all of them
        // share the rutina9 string and the rutina_9 drawable.
        super(R.string.dia26, R.string.rutina9, R.drawable.rutina_9);
    }

    @Override
    protected void prepareWordsList() {
        wordsList.add(new Word("HzSHOATeY6s", R.string.man_m3_11, R.string.man_m3_11, "man_m3_11.gif", R.string.hint_reps, "12", R.string.hint_series, "3"));
        wordsList.add(new Word("8f2bA4XKaGY", R.string.man_m3_12, R.string.man_m3_12, "man_m3_12.gif", R.string.hint_reps, "12", R.string.hint_series, "2"));
        wordsList.add(new Word("weYQ4-RgXjc", R.string.man_m3_13, R.string.man_m3_13, "man_m3_13.gif", R.string.hint_reps, "12", R.string.hint_series, "3"));
        wordsList.add(new Word("Rx-TqzlmHvE", R.string.man_m3_14, R.string.man_m3_14, "man_m3_14.gif", R.string.hint_reps, "12", R.string.hint_series, "2"));
        wordsList.add(new Word("Fw7hQr0gPs0", R.string.man_m3_15, R.string.man_m3_15, "man_m3_15.gif", R.string.hint_reps, "12", R.string.hint_series, "3"));
        wordsList.add(new Word("Uh-FSTBcqJU", R.string.man_m3_16, R.string.man_m3_16, "man_m3_16.gif", R.string.hint_reps, "12", R.string.hint_series, "2"));
    }
}
