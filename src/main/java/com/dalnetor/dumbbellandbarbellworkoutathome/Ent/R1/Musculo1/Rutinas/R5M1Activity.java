/*
 * Builds the exercise list of a musculo_1 routine screen. The constructor passes
 * RutinaEjerciciosActivity a title, the menu name and an image, and prepareWordsList then appends
 * Word rows to the inherited wordsList, whose order is the order shown. Every row couples a video
 * id and a gif file named like its string resource with the reps and series labels and their
 * numbers.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo1.Rutinas;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.RutinaEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Routine 5 of the musculo_1 menu. No file gives its exercises; they are those of R6M1Activity
 * (nearest in the same menu).
 */
public class R5M1Activity extends RutinaEjerciciosActivity {

    public R5M1Activity() {
        // Of the three arguments, only the title sets this routine apart from the others of the
        // menu: rutinas5 here, with musculo_1 and rutina_1 as in the others.
        super(R.string.rutinas5, R.string.musculo_1, R.drawable.rutina_1);
    }

    /**
     * Fifteen exercises at 15 reps and 1 series each, for 15 sets in total; changing a count means
     * editing the quoted string, because Word keeps it as text.
     */
    @Override
    protected void prepareWordsList() {
        // Title and description share one string id; these rows run from man_m1_24 down to
        // man_m1_15.
        wordsList.add(new Word("MbcGvCkS6js", R.string.man_m1_24, R.string.man_m1_24, "man_m1_24.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("-ktsf2PhS5s", R.string.man_m1_23, R.string.man_m1_23, "man_m1_23.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("CPpeyvKxMZY", R.string.man_m1_22, R.string.man_m1_22, "man_m1_22.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("HOXAjee0ASw", R.string.man_m1_21, R.string.man_m1_21, "man_m1_21.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("P_jkzJaUPWI", R.string.man_m1_20, R.string.man_m1_20, "man_m1_20.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("5dAQ_XwELCI", R.string.man_m1_19, R.string.man_m1_19, "man_m1_19.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("YyvDcFNbTws", R.string.man_m1_18, R.string.man_m1_18, "man_m1_18.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("58K28f4-86c", R.string.man_m1_17, R.string.man_m1_17, "man_m1_17.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("9JRRe3zgWZE", R.string.man_m1_16, R.string.man_m1_16, "man_m1_16.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("axIrwU0YqLM", R.string.man_m1_15, R.string.man_m1_15, "man_m1_15.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        // From here the rows use barra_m1_5 through barra_m1_9 in ascending order.
        wordsList.add(new Word("hkuK253k2YA", R.string.barra_m1_5, R.string.barra_m1_5, "barra_m1_5.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("0TdbrRvlJA8", R.string.barra_m1_6, R.string.barra_m1_6, "barra_m1_6.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("ECw9noQZVXE", R.string.barra_m1_7, R.string.barra_m1_7, "barra_m1_7.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("X7-hLipTyZY", R.string.barra_m1_8, R.string.barra_m1_8, "barra_m1_8.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("aQBhCmanBe8", R.string.barra_m1_9, R.string.barra_m1_9, "barra_m1_9.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
    }
}
