package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo7.Rutinas;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.RutinaEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Routine 10 of the musculo_8 menu. No file gives its exercises; they are those of R9M7Activity
 * (nearest in the same menu).
 */
public class R10M7Activity extends RutinaEjerciciosActivity {

    public R10M7Activity() {
        super(R.string.rutinas10, R.string.musculo_8, R.drawable.rutina_2);
    }

    @Override
    protected void prepareWordsList() {
        wordsList.add(new Word("uXXHWIrVy2g", R.string.man_m8_4, R.string.musculo_8, "man_m8_4.gif", R.string.hint_reps, "15", R.string.hint_series, "5"));
        wordsList.add(new Word("LqnD4MgXw-s", R.string.man_m8_5, R.string.musculo_8, "man_m8_5.gif", R.string.hint_reps, "15", R.string.hint_series, "5"));
    }
}
