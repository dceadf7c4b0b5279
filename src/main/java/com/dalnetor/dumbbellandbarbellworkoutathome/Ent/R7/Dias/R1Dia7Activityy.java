/*
 * Builds the rutina7 day 7 screen: the constructor passes day, routine and image resources to
 * RutinaEjerciciosActivity, and prepareWordsList adds six m8 entries to the inherited wordsList.
 * R1Dia17Activityy repeats these entries exactly, so a change here needs the same change there.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R7.Dias;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.RutinaEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Day 7 of rutina7. No file gives its exercises; they are those of R1Dia26Activityy (m8 day; plans
 * 7/8 train m1 m2 m3 m6 m7 m8 m9 in turn).
 */
public class R1Dia7Activityy extends RutinaEjerciciosActivity {

    public R1Dia7Activityy() {
        super(R.string.dia7, R.string.rutina7, R.drawable.rutina_7);
    }

    @Override
    protected void prepareWordsList() {
        // All six entries use 12 reps and 3 series, 18 series in all.
        wordsList.add(new Word("Gxc29CO1BUQ", R.string.man_m8_10, R.string.man_m8_10, "man_m8_10.gif", R.string.hint_reps, "12", R.string.hint_series, "3"));
        wordsList.add(new Word("-rHEknWJv_Y", R.string.man_m8_12, R.string.man_m8_12, "man_m8_12.gif", R.string.hint_reps, "12", R.string.hint_series, "3"));
        wordsList.add(new Word("srnTNb93xU4", R.string.man_m8_14, R.string.man_m8_14, "man_m8_14.gif", R.string.hint_reps, "12", R.string.hint_series, "3"));
        wordsList.add(new Word("nShd_9VIJBw", R.string.man_m8_20, R.string.man_m8_20, "man_m8_20.gif", R.string.hint_reps, "12", R.string.hint_series, "3"));
        // m8_1 and m8_6 are added last, so they sit at positions 4 and 5 of the list.
        wordsList.add(new Word("pepNEunDZx4", R.string.man_m8_1, R.string.man_m8_1, "man_m8_1.gif", R.string.hint_reps, "12", R.string.hint_series, "3"));
        wordsList.add(new Word("J-Bpleeawq8", R.string.man_m8_6, R.string.man_m8_6, "man_m8_6.gif", R.string.hint_reps, "12", R.string.hint_series, "3"));
    }
}
