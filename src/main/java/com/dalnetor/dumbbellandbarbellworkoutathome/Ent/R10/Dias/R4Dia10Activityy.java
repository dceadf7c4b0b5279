/*
 * Sets up day 10 of the rutina10 plan. The constructor gives the day title, the plan title and the
 * plan image. prepareWordsList adds five barra_m1 exercises at "15" reps, with 4, 3, 3, 4 and 3
 * series, for 17 series in all.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R10.Dias;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.RutinaEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Day 10 of rutina10. No file gives its exercises; they are those of R4Dia14Activityy (nearest m1
 * day of the same plan that lists no exercise twice).
 */
public class R4Dia10Activityy extends RutinaEjerciciosActivity {

    /**
     * dia10 becomes the title, and rutina10 and rutina_10 are the same pair that R4Dia11Activityy
     * passes.
     */
    public R4Dia10Activityy() {
        super(R.string.dia10, R.string.rutina10, R.drawable.rutina_10);
    }

    @Override
    protected void prepareWordsList() {
        // Here the third argument repeats the exercise's own name resource, whereas the musculo
        // routines pass a shared heading in that place.
        wordsList.add(new Word("0O0t3Ajkv4A", R.string.barra_m1_1, R.string.barra_m1_1, "barra_m1_1.gif", R.string.hint_reps, "15", R.string.hint_series, "4"));
        wordsList.add(new Word("0TdbrRvlJA8", R.string.barra_m1_6, R.string.barra_m1_6, "barra_m1_6.gif", R.string.hint_reps, "15", R.string.hint_series, "3"));
        wordsList.add(new Word("CeYL8bJ9ev8", R.string.barra_m1_12, R.string.barra_m1_12, "barra_m1_12.gif", R.string.hint_reps, "15", R.string.hint_series, "3"));
        wordsList.add(new Word("aQBhCmanBe8", R.string.barra_m1_9, R.string.barra_m1_9, "barra_m1_9.gif", R.string.hint_reps, "15", R.string.hint_series, "4"));
        wordsList.add(new Word("Pq9ggVDsro4", R.string.barra_m1_2, R.string.barra_m1_2, "barra_m1_2.gif", R.string.hint_reps, "15", R.string.hint_series, "3"));
    }
}
