/*
 * Configures an activity: the constructor passes the dia10, rutina9 and rutina_9 IDs to
 * RutinaEjerciciosActivity, and prepareWordsList appends eight man m1 entries to the inherited
 * wordsList, each with "12" after hint_reps and "2" after hint_series.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R9.Dias;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.RutinaEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Day 10 of rutina9. No file gives its exercises; they are those of R3Dia9Activityy (nearest day
 * of the same plan).
 */
public class R3Dia10Activityy extends RutinaEjerciciosActivity {

    /**
     * The order is day string, plan string, drawable.
     */
    public R3Dia10Activityy() {
        super(R.string.dia10, R.string.rutina9, R.drawable.rutina_9);
    }

    /**
     * Takes man_m1_1 to man_m1_8 in numeric order, 16 series and 192 repetitions in all.
     * R3Dia11Activityy adds exactly this list.
     */
    @Override
    protected void prepareWordsList() {
        // The rutina9 entries use man_ resources and "12" repetitions, where the rutina8 classes
        // use barra_ resources and "15".
        wordsList.add(new Word("aVGlkS5OG_o", R.string.man_m1_1, R.string.man_m1_1, "man_m1_1.gif", R.string.hint_reps, "12", R.string.hint_series, "2"));
        wordsList.add(new Word("C91TAswn1yw", R.string.man_m1_2, R.string.man_m1_2, "man_m1_2.gif", R.string.hint_reps, "12", R.string.hint_series, "2"));
        wordsList.add(new Word("rYuHLRqaFtk", R.string.man_m1_3, R.string.man_m1_3, "man_m1_3.gif", R.string.hint_reps, "12", R.string.hint_series, "2"));
        wordsList.add(new Word("LIIHDA4dnPM", R.string.man_m1_4, R.string.man_m1_4, "man_m1_4.gif", R.string.hint_reps, "12", R.string.hint_series, "2"));
        wordsList.add(new Word("UhgmoSGxTGU", R.string.man_m1_5, R.string.man_m1_5, "man_m1_5.gif", R.string.hint_reps, "12", R.string.hint_series, "2"));
        wordsList.add(new Word("JRznLO1mc4g", R.string.man_m1_6, R.string.man_m1_6, "man_m1_6.gif", R.string.hint_reps, "12", R.string.hint_series, "2"));
        wordsList.add(new Word("tS0dRJl1nf0", R.string.man_m1_7, R.string.man_m1_7, "man_m1_7.gif", R.string.hint_reps, "12", R.string.hint_series, "2"));
        wordsList.add(new Word("92NOG_GGx1Y", R.string.man_m1_8, R.string.man_m1_8, "man_m1_8.gif", R.string.hint_reps, "12", R.string.hint_series, "2"));
    }
}
