/*
 * Builds the exercise list for the first routine screen of rutina2. The constructor hands the base
 * activity the rutinas1 label, the rutina2 label and the rutina_2 drawable. prepareWordsList adds
 * eight entries in two blocks: five at 15 reps, then three at 18 reps with 4 series.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R2.Rutinas;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.RutinaEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Routine 1 of rutina2. No file gives its exercises; they are those of Rutina2R2Activity (nearest
 * in the same menu).
 */
public class Rutina2R1Activity extends RutinaEjerciciosActivity {

    public Rutina2R1Activity() {
        // Only the first argument, rutinas1, tells this screen apart from the other rutina2
        // routine screens.
        super(R.string.rutinas1, R.string.rutina2, R.drawable.rutina_2);
    }

    @Override
    protected void prepareWordsList() {
        // The first block is 2 + 2 + 3 + 2 + 2 = 11 sets of 15, which comes to 165 reps.
        wordsList.add(new Word("rYuHLRqaFtk", R.string.man_m1_3, R.string.man_m1_3, "man_m1_3.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("yrEfR4WEiRk", R.string.barra_m2_1, R.string.barra_m2_1, "barra_m2_1.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
        // man_m3_16 is the only entry in this list with 3 series.
        wordsList.add(new Word("Uh-FSTBcqJU", R.string.man_m3_16, R.string.man_m3_16, "man_m3_16.gif", R.string.hint_reps, "15", R.string.hint_series, "3"));
        wordsList.add(new Word("ggwkkwhyINc", R.string.man_m6_11, R.string.man_m6_11, "man_m6_11.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("HM6dOVRtag4", R.string.barra_m7_18, R.string.barra_m7_18, "barra_m7_18.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
        // Reps rise to 18 here. The last three entries give 12 sets, or 216 reps, so the whole
        // screen has 23 sets and 381 reps.
        wordsList.add(new Word("kGWLLbB3Wy0", R.string.man_m8_8, R.string.man_m8_8, "man_m8_8.gif", R.string.hint_reps, "18", R.string.hint_series, "4"));
        wordsList.add(new Word("Jg9cQ-UTT_w", R.string.barra_m9_9, R.string.barra_m9_9, "barra_m9_9.gif", R.string.hint_reps, "18", R.string.hint_series, "4"));
        wordsList.add(new Word("TwToX4YGBKE", R.string.man_m1_10, R.string.man_m1_10, "man_m1_10.gif", R.string.hint_reps, "18", R.string.hint_series, "4"));
    }
}
