/*
 * Builds the rutina8 day 17 screen by passing day, routine and image resources to
 * RutinaEjerciciosActivity and adding six barra_m8 entries to the inherited wordsList, each at 15
 * reps and 3 series. It mirrors R1Dia17Activityy, which also adds six m8 entries at 3 series, but
 * it uses barra exercises and 15 reps.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R8.Dias;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.RutinaEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Day 17 of rutina8. No file gives its exercises; they are those of R2Dia26Activityy (m8 day;
 * plans 7/8 train m1 m2 m3 m6 m7 m8 m9 in turn).
 */
public class R2Dia17Activityy extends RutinaEjerciciosActivity {

    public R2Dia17Activityy() {
        super(R.string.dia17, R.string.rutina8, R.drawable.rutina_8);
    }

    @Override
    protected void prepareWordsList() {
        // Six entries at 3 series of 15 give 18 series and 270 reps.
        wordsList.add(new Word("ePEQpEVbALU", R.string.barra_m8_2, R.string.barra_m8_2, "barra_m8_2.gif", R.string.hint_reps, "15", R.string.hint_series, "3"));
        wordsList.add(new Word("MN_4wRthxnE", R.string.barra_m8_4, R.string.barra_m8_4, "barra_m8_4.gif", R.string.hint_reps, "15", R.string.hint_series, "3"));
        wordsList.add(new Word("ZtCjsJIunA4", R.string.barra_m8_8, R.string.barra_m8_8, "barra_m8_8.gif", R.string.hint_reps, "15", R.string.hint_series, "3"));
        wordsList.add(new Word("vxIsSxTHJj0", R.string.barra_m8_12, R.string.barra_m8_12, "barra_m8_12.gif", R.string.hint_reps, "15", R.string.hint_series, "3"));
        wordsList.add(new Word("oa1nVvMlWwk", R.string.barra_m8_16, R.string.barra_m8_16, "barra_m8_16.gif", R.string.hint_reps, "15", R.string.hint_series, "3"));
        // barra_m8_10 is added last, after barra_m8_16, so it sits at position 5.
        wordsList.add(new Word("rfYorR_LMs4", R.string.barra_m8_10, R.string.barra_m8_10, "barra_m8_10.gif", R.string.hint_reps, "15", R.string.hint_series, "3"));
    }
}
