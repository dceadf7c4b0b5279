package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R8.Dias;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.RutinaEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Day 13 of rutina8. No file gives its exercises; they are those of R2Dia3Activityy (m3 day; plans
 * 7/8 train m1 m2 m3 m6 m7 m8 m9 in turn).
 */
public class R2Dia13Activityy extends RutinaEjerciciosActivity {

    public R2Dia13Activityy() {
        super(R.string.dia13, R.string.rutina8, R.drawable.rutina_8);
    }

    @Override
    protected void prepareWordsList() {
        wordsList.add(new Word("_aokq5sk1fw", R.string.barra_m3_5, R.string.barra_m3_5, "barra_m3_5.gif", R.string.hint_reps, "15", R.string.hint_series, "4"));
        wordsList.add(new Word("NIODZmelDQI", R.string.barra_m3_6, R.string.barra_m3_6, "barra_m3_6.gif", R.string.hint_reps, "15", R.string.hint_series, "4"));
        wordsList.add(new Word("c92QRrBHM30", R.string.barra_m3_21, R.string.barra_m3_21, "barra_m3_21.gif", R.string.hint_reps, "15", R.string.hint_series, "4"));
        wordsList.add(new Word("KAyAw02knWM", R.string.barra_m3_22, R.string.barra_m3_22, "barra_m3_22.gif", R.string.hint_reps, "15", R.string.hint_series, "4"));
    }
}
