/*
 * Supplies the exercises for the seventh routine screen of the musculo_7 menu. The constructor
 * passes the rutinas7 title, the musculo_7 label and the rutina_5 image up to
 * RutinaEjerciciosActivity. prepareWordsList then appends the routine's twelve Word entries to the
 * inherited wordsList.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo6.Rutinas;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.RutinaEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Routine 7 of the musculo_7 menu. No file gives its exercises; they are those of R8M6Activity
 * (nearest in the same menu).
 */
public class R7M6Activity extends RutinaEjerciciosActivity {

    /**
     * The title resource is the only constructor value that differs from the sibling routine
     * screens; the label and image follow the menu.
     */
    public R7M6Activity() {
        super(R.string.rutinas7, R.string.musculo_7, R.drawable.rutina_5);
    }

    @Override
    protected void prepareWordsList() {
        // The same twelve exercises as routines 1 to 6 appear here, each at 15 reps by 1 series,
        // which totals 12 series and 180 reps. A gif file name always repeats its name resource.
        // The reps and series hints are paired with string values rather than numbers.
        wordsList.add(new Word("x05hmkmEVc8", R.string.man_m7_31, R.string.musculo_7, "man_m7_31.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("6m0WZ5g9RyI", R.string.man_m7_30, R.string.musculo_7, "man_m7_30.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("a66ub9xeb40", R.string.man_m7_29, R.string.musculo_7, "man_m7_29.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("K7hIN0ZyAao", R.string.barra_m7_2, R.string.musculo_7, "barra_m7_2.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("CpQdOYwppbw", R.string.barra_m7_9, R.string.musculo_7, "barra_m7_9.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("5pr-9FUZFX0", R.string.barra_m7_12, R.string.musculo_7, "barra_m7_12.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("lKKARzWTQAY", R.string.man_m7_25, R.string.musculo_7, "man_m7_25.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("msdFFXKj_Sw", R.string.man_m7_24, R.string.musculo_7, "man_m7_24.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("UdMloSzhbZc", R.string.man_m7_23, R.string.musculo_7, "man_m7_23.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("CoQBvYXcNzs", R.string.man_m7_22, R.string.musculo_7, "man_m7_22.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("M5423gYBkpU", R.string.man_m7_21, R.string.musculo_7, "man_m7_21.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("lFpFnrBpZWw", R.string.man_m7_20, R.string.musculo_7, "man_m7_20.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
    }
}
