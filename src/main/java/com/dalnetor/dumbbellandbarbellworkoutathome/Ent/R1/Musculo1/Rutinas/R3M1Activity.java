package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo1.Rutinas;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.RutinaEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Routine 3 of the musculo_1 menu. No file gives its exercises; they are those of R1M1Activity
 * (nearest in the same menu).
 */
public class R3M1Activity extends RutinaEjerciciosActivity {

    public R3M1Activity() {
        super(R.string.rutinas3, R.string.musculo_1, R.drawable.rutina_1);
    }

    @Override
    protected void prepareWordsList() {
        wordsList.add(new Word("aVGlkS5OG_o", R.string.man_m1_1, R.string.man_m1_1, "man_m1_1.gif", R.string.hint_reps, "15", R.string.hint_series, "6"));
        wordsList.add(new Word("8MSIKTs9b24", R.string.barra_m1_4, R.string.barra_m1_4, "barra_m1_4.gif", R.string.hint_reps, "15", R.string.hint_series, "6"));
    }
}
