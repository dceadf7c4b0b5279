/*
 * Supplies a musculo_2 routine screen with three exercises. RutinaEjerciciosActivity gets the
 * rutinas5 title, the musculo_2 name and the rutina_2 image, and prepareWordsList appends the Word
 * rows in display order.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo2.Rutinas;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.RutinaEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Routine 5 of the musculo_2 menu. No file gives its exercises; they are those of R3M2Activity
 * (nearest in the same menu).
 */
public class R5M2Activity extends RutinaEjerciciosActivity {

    public R5M2Activity() {
        super(R.string.rutinas5, R.string.musculo_2, R.drawable.rutina_2);
    }

    /**
     * man_m2_4, barra_m2_4 and barra_m2_10, each at 15 reps and 4 series, for 12 sets in all.
     */
    @Override
    protected void prepareWordsList() {
        wordsList.add(new Word("7dN7GGlBHP4", R.string.man_m2_4, R.string.man_m2_4, "man_m2_4.gif", R.string.hint_reps, "15", R.string.hint_series, "4"));
        wordsList.add(new Word("lnQN-X_h2qE", R.string.barra_m2_4, R.string.barra_m2_4, "barra_m2_4.gif", R.string.hint_reps, "15", R.string.hint_series, "4"));
        wordsList.add(new Word("E_YTRdNN9Z8", R.string.barra_m2_10, R.string.barra_m2_10, "barra_m2_10.gif", R.string.hint_reps, "15", R.string.hint_series, "4"));
    }
}
