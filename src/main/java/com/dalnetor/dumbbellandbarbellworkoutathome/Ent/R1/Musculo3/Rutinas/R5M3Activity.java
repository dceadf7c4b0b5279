/*
 * Builds one routine screen on top of RutinaEjerciciosActivity using only fixed data. The
 * constructor hands three resource ids to the superclass, and prepareWordsList appends thirteen
 * Word entries to the inherited wordsList. Every entry carries the musculo_12 id, the reps text
 * "15" under hint_reps and the series text "1" under hint_series, so this routine differs from the
 * others only in which exercises it lists.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo3.Rutinas;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.RutinaEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Routine 5 of the musculo_12 menu. No file gives its exercises; they are those of R5M4Activity
 * (same row of Musculo4, whose exercises share the m3 family).
 */
public class R5M3Activity extends RutinaEjerciciosActivity {

    public R5M3Activity() {
        // Passes the title rutinas5, the menu id musculo_12 and the drawable rutina_4; routines 6
        // to 9 of this menu pass the same menu id and drawable.
        super(R.string.rutinas5, R.string.musculo_12, R.drawable.rutina_4);
    }

    @Override
    protected void prepareWordsList() {
        // Each Word pairs a string resource with a gif named after it, such as barra_m3_26 with
        // "barra_m3_26.gif", and repeats musculo_12 from the constructor. Keep both ids the same
        // when moving an entry to another menu.
        wordsList.add(new Word("ImbwIYYQu18", R.string.barra_m3_26, R.string.musculo_12, "barra_m3_26.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("ImbwIYYQu18", R.string.barra_m3_26, R.string.musculo_12, "barra_m3_26.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("W3dWc1p_JFs", R.string.man_m3_7, R.string.musculo_12, "man_m3_7.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("P3wb6cCzHBI", R.string.man_m3_8, R.string.musculo_12, "man_m3_8.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("s1ITydKLGhA", R.string.man_m3_9, R.string.musculo_12, "man_m3_9.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("fPjRfkdWDZc", R.string.man_m3_10, R.string.musculo_12, "man_m3_10.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("HzSHOATeY6s", R.string.man_m3_11, R.string.musculo_12, "man_m3_11.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("8f2bA4XKaGY", R.string.man_m3_12, R.string.musculo_12, "man_m3_12.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("Rx-TqzlmHvE", R.string.man_m3_14, R.string.musculo_12, "man_m3_14.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("KAyAw02knWM", R.string.barra_m3_22, R.string.musculo_12, "barra_m3_22.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("I_9u5wKirlg", R.string.man_m3_20, R.string.musculo_12, "man_m3_20.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("v7aAWNSzuS8", R.string.man_m3_21, R.string.musculo_12, "man_m3_21.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("L47_4VQyXho", R.string.man_m3_6, R.string.musculo_12, "man_m3_6.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
    }
}
