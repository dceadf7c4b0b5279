/*
 * Builds the exercise list of a musculo_1 routine screen. The constructor gives
 * RutinaEjerciciosActivity its title, menu name and image ids, and prepareWordsList appends one
 * Word per exercise to the inherited wordsList in the order shown. Each Word reuses the exercise's
 * string id for title and description and names its gif after that same resource.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo1.Rutinas;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.RutinaEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Routine 9 of the musculo_1 menu. No file gives its exercises; they are those of R10M1Activity
 * (nearest in the same menu).
 */
public class R9M1Activity extends RutinaEjerciciosActivity {

    public R9M1Activity() {
        // Title rutinas9; the menu name and image match the other musculo_1 routines.
        super(R.string.rutinas9, R.string.musculo_1, R.drawable.rutina_1);
    }

    /**
     * Twelve rows, each at 15 reps and 1 series, so one set per exercise and 12 sets in total.
     */
    @Override
    protected void prepareWordsList() {
        // First block: man_m1_1 to man_m1_4, in order.
        wordsList.add(new Word("aVGlkS5OG_o", R.string.man_m1_1, R.string.man_m1_1, "man_m1_1.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("C91TAswn1yw", R.string.man_m1_2, R.string.man_m1_2, "man_m1_2.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("rYuHLRqaFtk", R.string.man_m1_3, R.string.man_m1_3, "man_m1_3.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("LIIHDA4dnPM", R.string.man_m1_4, R.string.man_m1_4, "man_m1_4.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        // Second block: barra_m1_3 to barra_m1_6.
        wordsList.add(new Word("KI05yvHOIBk", R.string.barra_m1_3, R.string.barra_m1_3, "barra_m1_3.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("8MSIKTs9b24", R.string.barra_m1_4, R.string.barra_m1_4, "barra_m1_4.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("hkuK253k2YA", R.string.barra_m1_5, R.string.barra_m1_5, "barra_m1_5.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("0TdbrRvlJA8", R.string.barra_m1_6, R.string.barra_m1_6, "barra_m1_6.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        // The third block resumes the man_m1 ids at 9 and ends at 12, skipping 5 to 8.
        wordsList.add(new Word("WM1nN6uSt4g", R.string.man_m1_9, R.string.man_m1_9, "man_m1_9.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("TwToX4YGBKE", R.string.man_m1_10, R.string.man_m1_10, "man_m1_10.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("CSXlPg6IsDA", R.string.man_m1_11, R.string.man_m1_11, "man_m1_11.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("Yfh7n6wZ_3E", R.string.man_m1_12, R.string.man_m1_12, "man_m1_12.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
    }
}
