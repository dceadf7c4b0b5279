/*
 * Supplies the exercises for the seventh routine screen of the musculo_8 menu. The constructor
 * passes the rutinas7 title, musculo_8 label and rutina_2 image up to RutinaEjerciciosActivity.
 * prepareWordsList appends eleven Word entries to the inherited wordsList.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo7.Rutinas;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.RutinaEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Routine 7 of the musculo_8 menu. No file gives its exercises; they are those of R8M7Activity
 * (nearest in the same menu).
 */
public class R7M7Activity extends RutinaEjerciciosActivity {

    /**
     * The musculo_8 label and rutina_2 image match what Rutina1ActivityMusculo7 passes for its
     * menu.
     */
    public R7M7Activity() {
        super(R.string.rutinas7, R.string.musculo_8, R.drawable.rutina_2);
    }

    @Override
    protected void prepareWordsList() {
        // Five barra entries, barra_m8_1 to barra_m8_5, come first and are followed by six man
        // entries. Each entry is 15 reps by 1 series. The gif name repeats the name resource in
        // every line.
        wordsList.add(new Word("EM6dZSEsgFk", R.string.barra_m8_1, R.string.musculo_8, "barra_m8_1.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("ePEQpEVbALU", R.string.barra_m8_2, R.string.musculo_8, "barra_m8_2.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("TuJr1qIi23A", R.string.barra_m8_3, R.string.musculo_8, "barra_m8_3.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("MN_4wRthxnE", R.string.barra_m8_4, R.string.musculo_8, "barra_m8_4.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("1mcKbZd7SlA", R.string.barra_m8_5, R.string.musculo_8, "barra_m8_5.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        // The man entries run 17, 18, 19, then 2, 3, 4, so they are added in written order rather
        // than numeric order. man_m8_18 carries the same first argument as in R6M7Activity.
        wordsList.add(new Word("VRaZBPQF3HE", R.string.man_m8_17, R.string.musculo_8, "man_m8_17.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("pO_yR3gkgpU", R.string.man_m8_18, R.string.musculo_8, "man_m8_18.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("O8WsZcUpJv8", R.string.man_m8_19, R.string.musculo_8, "man_m8_19.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("uDl94lfcNag", R.string.man_m8_2, R.string.musculo_8, "man_m8_2.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("poDD9x2YMEM", R.string.man_m8_3, R.string.musculo_8, "man_m8_3.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        // Eleven single-series entries at 15 reps total 11 series and 165 reps, the same reps as
        // R6M7Activity's three entries.
        wordsList.add(new Word("uXXHWIrVy2g", R.string.man_m8_4, R.string.musculo_8, "man_m8_4.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
    }
}
