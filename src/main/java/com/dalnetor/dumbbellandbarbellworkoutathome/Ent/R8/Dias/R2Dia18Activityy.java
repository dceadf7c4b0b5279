/*
 * Configures an activity: the constructor hands RutinaEjerciciosActivity three resource IDs, and
 * prepareWordsList appends eight barra m9 entries to the inherited wordsList. Each entry pairs a
 * string resource with a gif file of the same base name, with "15" after hint_reps and "2" after
 * hint_series.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R8.Dias;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.RutinaEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Day 18 of rutina8. No file gives its exercises; they are those of R2Dia27Activityy (m9 day;
 * plans 7/8 train m1 m2 m3 m6 m7 m8 m9 in turn).
 */
public class R2Dia18Activityy extends RutinaEjerciciosActivity {

    /**
     * The IDs go in the order day string, plan string, drawable; swapping the two string IDs would
     * still compile, since both are ints.
     */
    public R2Dia18Activityy() {
        super(R.string.dia18, R.string.rutina8, R.drawable.rutina_8);
    }

    /**
     * Entries go in by call order m9_3, 6, 9, 12, 5, 8, 1, 4, not numeric order, and nothing here
     * clears wordsList first.
     */
    @Override
    protected void prepareWordsList() {
        // R2Dia9Activityy adds this same list, so an edit here does not reach it; eight entries at
        // 2 series make 16 series, or 240 repetitions at 15 each.
        wordsList.add(new Word("Hh1lqhK6txM", R.string.barra_m9_3, R.string.barra_m9_3, "barra_m9_3.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("r8hVOsK1aas", R.string.barra_m9_6, R.string.barra_m9_6, "barra_m9_6.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("Jg9cQ-UTT_w", R.string.barra_m9_9, R.string.barra_m9_9, "barra_m9_9.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("UpeQDYAVK2s", R.string.barra_m9_12, R.string.barra_m9_12, "barra_m9_12.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("pSS4m5o-L2o", R.string.barra_m9_5, R.string.barra_m9_5, "barra_m9_5.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("ZKWJK4TNk4k", R.string.barra_m9_8, R.string.barra_m9_8, "barra_m9_8.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("BcYNMC6P5To", R.string.barra_m9_1, R.string.barra_m9_1, "barra_m9_1.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("qIvyeeHmMRQ", R.string.barra_m9_4, R.string.barra_m9_4, "barra_m9_4.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
    }
}
