package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R7.Dias;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.RutinaEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Day 5 of rutina7. No file gives its exercises; they are those of R1Dia14Activityy (m6 day; plans
 * 7/8 train m1 m2 m3 m6 m7 m8 m9 in turn).
 */
public class R1Dia5Activityy extends RutinaEjerciciosActivity {

    public R1Dia5Activityy() {
        super(R.string.dia5, R.string.rutina7, R.drawable.rutina_7);
    }

    @Override
    protected void prepareWordsList() {
        wordsList.add(new Word("DtyfetOIaes", R.string.man_m6_1, R.string.man_m6_1, "man_m6_1.gif", R.string.hint_reps, "12", R.string.hint_series, "6"));
        wordsList.add(new Word("upB97ldQdbM", R.string.man_m6_2, R.string.man_m6_2, "man_m6_2.gif", R.string.hint_reps, "12", R.string.hint_series, "6"));
        wordsList.add(new Word("OARzmxR_B08", R.string.man_m6_3, R.string.man_m6_3, "man_m6_3.gif", R.string.hint_reps, "12", R.string.hint_series, "6"));
    }
}
