/*
 * Builds routine 9 of the musculo_12 menu by handing the title, menu and drawable ids to
 * RutinaEjerciciosActivity and appending seven Word entries to the inherited wordsList. Unlike the
 * other routines of this menu shown here, the series text alternates between "2" and "1" from
 * entry to entry, while reps stay at "15".
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo3.Rutinas;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.RutinaEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Routine 9 of the musculo_12 menu. No file gives its exercises; they are those of R9M4Activity
 * (same row of Musculo4, whose exercises share the m3 family).
 */
public class R9M3Activity extends RutinaEjerciciosActivity {

    public R9M3Activity() {
        super(R.string.rutinas9, R.string.musculo_12, R.drawable.rutina_4);
    }

    @Override
    protected void prepareWordsList() {
        // Series go 2, 1, 2, 1, 2, 1, 2 down the list. R9M4Activity holds the same seven entries
        // with the same series and differs only in the menu id.
        wordsList.add(new Word("Ty7tQLXEha4", R.string.barra_m3_17, R.string.musculo_12, "barra_m3_17.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("Ty7tQLXEha4", R.string.barra_m3_17, R.string.musculo_12, "barra_m3_17.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("s1ITydKLGhA", R.string.man_m3_9, R.string.musculo_12, "man_m3_9.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("HzSHOATeY6s", R.string.man_m3_11, R.string.musculo_12, "man_m3_11.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("Rx-TqzlmHvE", R.string.man_m3_14, R.string.musculo_12, "man_m3_14.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("UXKtMxFOe6M", R.string.barra_m3_1, R.string.musculo_12, "barra_m3_1.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("L47_4VQyXho", R.string.man_m3_6, R.string.musculo_12, "man_m3_6.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
    }
}
