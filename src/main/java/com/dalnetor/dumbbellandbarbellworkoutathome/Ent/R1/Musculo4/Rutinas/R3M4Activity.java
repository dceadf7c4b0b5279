/*
 * Builds routine 3 of the musculo_5 menu. The constructor passes the title, menu and drawable ids
 * to RutinaEjerciciosActivity, and prepareWordsList appends three Word entries with reps "15" and
 * series "1".
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo4.Rutinas;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.RutinaEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Routine 3 of the musculo_5 menu. No file gives its exercises; they are those of R4M4Activity
 * (nearest in the same menu).
 */
public class R3M4Activity extends RutinaEjerciciosActivity {

    public R3M4Activity() {
        super(R.string.rutinas3, R.string.musculo_5, R.drawable.rutina_7);
    }

    @Override
    protected void prepareWordsList() {
        // These are the same three exercises, in the same order, as in R4M3Activity; only the menu
        // id differs, musculo_5 here against musculo_12 there.
        wordsList.add(new Word("HApp2x3oACg", R.string.man_m3_1, R.string.musculo_5, "man_m3_1.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("Ty7tQLXEha4", R.string.barra_m3_17, R.string.musculo_5, "barra_m3_17.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("L47_4VQyXho", R.string.man_m3_6, R.string.musculo_5, "man_m3_6.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
    }
}
