/*
 * Builds routine 8 of the musculo_12 menu. The constructor passes the title rutinas8, the menu id
 * and the drawable rutina_4 to RutinaEjerciciosActivity, and prepareWordsList appends seven Word
 * entries to the inherited wordsList. Each entry repeats musculo_12 and carries reps "15" with
 * series "2".
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo3.Rutinas;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.RutinaEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Routine 8 of the musculo_12 menu. No file gives its exercises; they are those of R8M4Activity
 * (same row of Musculo4, whose exercises share the m3 family).
 */
public class R8M3Activity extends RutinaEjerciciosActivity {

    public R8M3Activity() {
        super(R.string.rutinas8, R.string.musculo_12, R.drawable.rutina_4);
    }

    @Override
    protected void prepareWordsList() {
        // This list matches R7M3Activity entry for entry. It also matches R8M4Activity, except
        // that the menu id there is musculo_5. The four man_m3 entries come first and the three
        // barra_m3 entries follow.
        wordsList.add(new Word("HApp2x3oACg", R.string.man_m3_1, R.string.musculo_12, "man_m3_1.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("L47_4VQyXho", R.string.man_m3_6, R.string.musculo_12, "man_m3_6.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("W3dWc1p_JFs", R.string.man_m3_7, R.string.musculo_12, "man_m3_7.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("P3wb6cCzHBI", R.string.man_m3_8, R.string.musculo_12, "man_m3_8.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("E3_Kr-3FZwE", R.string.barra_m3_10, R.string.musculo_12, "barra_m3_10.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("zaeHcX6VDFU", R.string.barra_m3_11, R.string.musculo_12, "barra_m3_11.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("mIqi3sd2oDY", R.string.barra_m3_12, R.string.musculo_12, "barra_m3_12.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
    }
}
