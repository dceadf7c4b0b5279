/*
 * Fills one rutina4 workout screen with seven exercise entries by overriding the prepareWordsList
 * hook, and hands the screen's title and image resources to RutinaEjerciciosActivity, which owns
 * wordsList and all display logic.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R4.Rutinas;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.RutinaEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Routine 7 of rutina4. No file gives its exercises; they are those of Rutina4R8Activity (nearest
 * in the same menu).
 */
public class Rutina4R7Activity extends RutinaEjerciciosActivity {

    /**
     * Must stay public and take no arguments, because Android creates Activity instances through
     * that constructor.
     */
    public Rutina4R7Activity() {
        // Only the first argument differs between this screen and its siblings 5 and 6 (rutinas5,
        // rutinas6, rutinas7); R.string.rutina4 and R.drawable.rutina_4 are shared.
        super(R.string.rutinas7, R.string.rutina4, R.drawable.rutina_4);
    }

    /**
     * Only adds entries; it never clears or reads wordsList, so whatever the base class holds is
     * left as is.
     */
    @Override
    protected void prepareWordsList() {
        // Each entry passes a short text string, the same string resource twice, a gif name
        // spelled as that resource's name plus ".gif", then hint_reps with "15" and hint_series
        // with "2", all as strings; Rutina4R5Activity and Rutina4R6Activity repeat these seven
        // entries as separate literals, so an edit here does not reach them.
        wordsList.add(new Word("0DKT1f5h0wM", R.string.barra_m3_7, R.string.barra_m3_7, "barra_m3_7.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("P3wb6cCzHBI", R.string.man_m3_8, R.string.man_m3_8, "man_m3_8.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("fPjRfkdWDZc", R.string.man_m3_10, R.string.man_m3_10, "man_m3_10.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("mIqi3sd2oDY", R.string.barra_m3_12, R.string.barra_m3_12, "barra_m3_12.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("Fw7hQr0gPs0", R.string.man_m3_15, R.string.man_m3_15, "man_m3_15.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("I_9u5wKirlg", R.string.man_m3_20, R.string.man_m3_20, "man_m3_20.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("NIODZmelDQI", R.string.barra_m3_6, R.string.barra_m3_6, "barra_m3_6.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
    }
}
