/*
 * Builds the rutina7 day 27 screen after the constructor hands day, routine and image resources to
 * RutinaEjerciciosActivity. prepareWordsList adds nine m9 entries, m9_5 through m9_13, to the
 * inherited wordsList, each at 12 reps and 2 series. R1Dia9Activityy holds the same nine entries.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R7.Dias;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.RutinaEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Day 27 of rutina7. No file gives its exercises; they are those of R1Dia18Activityy (m9 day;
 * plans 7/8 train m1 m2 m3 m6 m7 m8 m9 in turn).
 */
public class R1Dia27Activityy extends RutinaEjerciciosActivity {

    public R1Dia27Activityy() {
        // The day resource is the only argument that sets this screen apart from the other rutina7
        // days.
        super(R.string.dia27, R.string.rutina7, R.drawable.rutina_7);
    }

    @Override
    protected void prepareWordsList() {
        // The two string arguments are the same resource, and the .gif name repeats that resource
        // name, man_m9_5.
        wordsList.add(new Word("SvMKXlMRVh0", R.string.man_m9_5, R.string.man_m9_5, "man_m9_5.gif", R.string.hint_reps, "12", R.string.hint_series, "2"));
        wordsList.add(new Word("n9V9yrCnZoc", R.string.man_m9_6, R.string.man_m9_6, "man_m9_6.gif", R.string.hint_reps, "12", R.string.hint_series, "2"));
        wordsList.add(new Word("P0K-WxUm-OA", R.string.man_m9_7, R.string.man_m9_7, "man_m9_7.gif", R.string.hint_reps, "12", R.string.hint_series, "2"));
        wordsList.add(new Word("mHP-xpV4-7M", R.string.man_m9_8, R.string.man_m9_8, "man_m9_8.gif", R.string.hint_reps, "12", R.string.hint_series, "2"));
        wordsList.add(new Word("aS9nScsjqZk", R.string.man_m9_9, R.string.man_m9_9, "man_m9_9.gif", R.string.hint_reps, "12", R.string.hint_series, "2"));
        wordsList.add(new Word("8xUcnn-GH7U", R.string.man_m9_10, R.string.man_m9_10, "man_m9_10.gif", R.string.hint_reps, "12", R.string.hint_series, "2"));
        wordsList.add(new Word("_mMb5nVcmA4", R.string.man_m9_11, R.string.man_m9_11, "man_m9_11.gif", R.string.hint_reps, "12", R.string.hint_series, "2"));
        wordsList.add(new Word("Vu5Zn145tYw", R.string.man_m9_12, R.string.man_m9_12, "man_m9_12.gif", R.string.hint_reps, "12", R.string.hint_series, "2"));
        // Nine entries at 2 series each give 18 series, the same total as the six-entry, 3-series
        // m8 day.
        wordsList.add(new Word("kog9jqhO3GQ", R.string.man_m9_13, R.string.man_m9_13, "man_m9_13.gif", R.string.hint_reps, "12", R.string.hint_series, "2"));
    }
}
