/*
 * Supplies routine 6 of the musculo_12 menu to RutinaEjerciciosActivity. The constructor fixes the
 * title, menu and drawable ids, and prepareWordsList adds six Word entries to the inherited
 * wordsList, each with reps "15" and series "2".
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo3.Rutinas;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.RutinaEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Routine 6 of the musculo_12 menu. No file gives its exercises; they are those of R6M4Activity
 * (same row of Musculo4, whose exercises share the m3 family).
 */
public class R6M3Activity extends RutinaEjerciciosActivity {

    public R6M3Activity() {
        // Only the title id differs from the other routines of this menu; musculo_12 and rutina_4
        // are shared.
        super(R.string.rutinas6, R.string.musculo_12, R.drawable.rutina_4);
    }

    @Override
    protected void prepareWordsList() {
        // Routines 4 and 5 of this menu use series "1", but every entry here uses series "2". The
        // numbers are passed as text, not as int values.
        wordsList.add(new Word("UXKtMxFOe6M", R.string.barra_m3_1, R.string.musculo_12, "barra_m3_1.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("NIODZmelDQI", R.string.barra_m3_6, R.string.musculo_12, "barra_m3_6.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("c92QRrBHM30", R.string.barra_m3_21, R.string.musculo_12, "barra_m3_21.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("I_9u5wKirlg", R.string.man_m3_20, R.string.musculo_12, "man_m3_20.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("v7aAWNSzuS8", R.string.man_m3_21, R.string.musculo_12, "man_m3_21.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("L47_4VQyXho", R.string.man_m3_6, R.string.musculo_12, "man_m3_6.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
    }
}
