/*
 * Builds routine 3 of the musculo_6 menu. The constructor fixes the title, menu and drawable ids,
 * and prepareWordsList appends three Word entries with reps "15" and series "4" to the inherited
 * wordsList.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo5.Rutinas;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.RutinaEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Routine 3 of the musculo_6 menu. No file gives its exercises; they are those of R4M5Activity
 * (nearest in the same menu).
 */
public class R3M5Activity extends RutinaEjerciciosActivity {

    public R3M5Activity() {
        super(R.string.rutinas3, R.string.musculo_6, R.drawable.rutina_3);
    }

    @Override
    protected void prepareWordsList() {
        // The order is a man_m6 entry, a barra_m6 entry, then another man_m6 entry; routines 1 and
        // 2 of this menu use the same order.
        wordsList.add(new Word("U-Hzliwoxcs", R.string.man_m6_4, R.string.musculo_6, "man_m6_4.gif", R.string.hint_reps, "15", R.string.hint_series, "4"));
        wordsList.add(new Word("gOW7JYrP3xw", R.string.barra_m6_4, R.string.musculo_6, "barra_m6_4.gif", R.string.hint_reps, "15", R.string.hint_series, "4"));
        wordsList.add(new Word("ydrrNlJvLlM", R.string.man_m6_6, R.string.musculo_6, "man_m6_6.gif", R.string.hint_reps, "15", R.string.hint_series, "4"));
    }
}
