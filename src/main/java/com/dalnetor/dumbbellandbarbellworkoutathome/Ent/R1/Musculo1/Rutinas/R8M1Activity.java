/*
 * Fills a musculo_1 routine screen with three exercises. The RutinaEjerciciosActivity constructor
 * receives the title, menu and image ids, and prepareWordsList appends the rows.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo1.Rutinas;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.RutinaEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Routine 8 of the musculo_1 menu. No file gives its exercises; they are those of R7M1Activity
 * (nearest in the same menu).
 */
public class R8M1Activity extends RutinaEjerciciosActivity {

    public R8M1Activity() {
        super(R.string.rutinas8, R.string.musculo_1, R.drawable.rutina_1);
    }

    /**
     * Three rows at 15 reps and 4 series each, 12 sets in all. man_m1_1 and man_m1_3 sit on either
     * side of barra_m1_11, and each row uses its exercise name for both title and description.
     */
    @Override
    protected void prepareWordsList() {
        wordsList.add(new Word("aVGlkS5OG_o", R.string.man_m1_1, R.string.man_m1_1, "man_m1_1.gif", R.string.hint_reps, "15", R.string.hint_series, "4"));
        wordsList.add(new Word("QUvr8_RHHno", R.string.barra_m1_11, R.string.barra_m1_11, "barra_m1_11.gif", R.string.hint_reps, "15", R.string.hint_series, "4"));
        wordsList.add(new Word("rYuHLRqaFtk", R.string.man_m1_3, R.string.man_m1_3, "man_m1_3.gif", R.string.hint_reps, "15", R.string.hint_series, "4"));
    }
}
