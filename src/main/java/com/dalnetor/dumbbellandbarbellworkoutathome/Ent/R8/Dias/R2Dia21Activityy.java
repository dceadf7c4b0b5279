/*
 * Configures an activity: the constructor passes the dia21, rutina8 and rutina_8 IDs to
 * RutinaEjerciciosActivity, and prepareWordsList appends six barra m2 entries to the inherited
 * wordsList.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R8.Dias;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.RutinaEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Day 21 of rutina8. No file gives its exercises; they are those of R4Dia21Activityy (m2 day;
 * plans 7/8 train m1 m2 m3 m6 m7 m8 m9 in turn).
 */
public class R2Dia21Activityy extends RutinaEjerciciosActivity {

    public R2Dia21Activityy() {
        super(R.string.dia21, R.string.rutina8, R.drawable.rutina_8);
    }

    /**
     * Adds m2_1 through m2_6 in numeric order, all at 2 series, which comes to 12 series and 180
     * repetitions. R2Dia2Activityy also uses m2 entries, but a different set (m2_1, 3, 5, 7 and 9)
     * at 3 or 4 series.
     */
    @Override
    protected void prepareWordsList() {
        // On every line the gif name is the string resource name plus .gif.
        wordsList.add(new Word("yrEfR4WEiRk", R.string.barra_m2_1, R.string.barra_m2_1, "barra_m2_1.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("MEdbLbPm65E", R.string.barra_m2_2, R.string.barra_m2_2, "barra_m2_2.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("HTWaWHZBueY", R.string.barra_m2_3, R.string.barra_m2_3, "barra_m2_3.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("lnQN-X_h2qE", R.string.barra_m2_4, R.string.barra_m2_4, "barra_m2_4.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("2e77cHGVTAk", R.string.barra_m2_5, R.string.barra_m2_5, "barra_m2_5.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("5HB0bc4sGpQ", R.string.barra_m2_6, R.string.barra_m2_6, "barra_m2_6.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
    }
}
