package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo3.Rutinas;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.RutinaEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Routine 2 of the musculo_12 menu. No file gives its exercises; they are those of R2M4Activity
 * (same row of Musculo4, whose exercises share the m3 family).
 */
public class R2M3Activity extends RutinaEjerciciosActivity {

    public R2M3Activity() {
        super(R.string.rutinas2, R.string.musculo_12, R.drawable.rutina_4);
    }

    @Override
    protected void prepareWordsList() {
        wordsList.add(new Word("I_9u5wKirlg", R.string.man_m3_20, R.string.musculo_12, "man_m3_20.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("E3_Kr-3FZwE", R.string.barra_m3_10, R.string.musculo_12, "barra_m3_10.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("L47_4VQyXho", R.string.man_m3_6, R.string.musculo_12, "man_m3_6.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
    }
}
