/*
 * Fills one rutina6 workout screen with four exercise entries through the prepareWordsList
 * override. It passes its title and image resources to RutinaEjerciciosActivity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R6.Rutinas;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.RutinaEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Routine 2 of rutina6. No file gives its exercises; they are those of Rutina6R6Activity (nearest
 * in the same menu).
 */
public class Rutina6R2Activity extends RutinaEjerciciosActivity {

    /**
     * Must stay public and argument-free, because Android creates Activity instances through that
     * constructor.
     */
    public Rutina6R2Activity() {
        // Only the first argument changes across screens 1 to 5 (rutinas1 to rutinas5). minutos_15
        // and rutina_6 are shared.
        super(R.string.rutinas2, R.string.minutos_15, R.drawable.rutina_6);
    }

    @Override
    protected void prepareWordsList() {
        // The first three entries pass hint_series "3" and the last passes "2", with hint_reps
        // "15" throughout. Screens 1 and 3 to 5 repeat these four entries as separate literals.
        wordsList.add(new Word("s9szaaMkMdY", R.string.barra_m3_8, R.string.barra_m3_8, "barra_m3_8.gif", R.string.hint_reps, "15", R.string.hint_series, "3"));
        wordsList.add(new Word("zQdnfZpEVho", R.string.barra_m3_9, R.string.barra_m3_9, "barra_m3_9.gif", R.string.hint_reps, "15", R.string.hint_series, "3"));
        wordsList.add(new Word("fPjRfkdWDZc", R.string.man_m3_10, R.string.man_m3_10, "man_m3_10.gif", R.string.hint_reps, "15", R.string.hint_series, "3"));
        wordsList.add(new Word("HzSHOATeY6s", R.string.man_m3_11, R.string.man_m3_11, "man_m3_11.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
    }
}
