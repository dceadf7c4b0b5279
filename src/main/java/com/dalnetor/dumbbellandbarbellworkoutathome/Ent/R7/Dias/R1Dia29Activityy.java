package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R7.Dias;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.RutinaEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Day 29 of rutina7. No file gives its exercises; they are those of R1Dia19Activityy (m1 day;
 * plans 7/8 train m1 m2 m3 m6 m7 m8 m9 in turn).
 */
public class R1Dia29Activityy extends RutinaEjerciciosActivity {

    public R1Dia29Activityy() {
        super(R.string.dia29, R.string.rutina7, R.drawable.rutina_7);
    }

    @Override
    protected void prepareWordsList() {
        wordsList.add(new Word("CPpeyvKxMZY", R.string.man_m1_22, R.string.man_m1_22, "man_m1_22.gif", R.string.hint_reps, "12", R.string.hint_series, "5"));
        wordsList.add(new Word("-ktsf2PhS5s", R.string.man_m1_23, R.string.man_m1_23, "man_m1_23.gif", R.string.hint_reps, "12", R.string.hint_series, "5"));
        wordsList.add(new Word("MbcGvCkS6js", R.string.man_m1_24, R.string.man_m1_24, "man_m1_24.gif", R.string.hint_reps, "12", R.string.hint_series, "5"));
    }
}
