/*
 * Fills one rutina5 workout screen with seven exercise entries by overriding the prepareWordsList
 * hook. It hands its title and image resources to RutinaEjerciciosActivity, which owns wordsList
 * and everything shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R5.Rutinas;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.RutinaEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Routine 1 of rutina5. No file gives its exercises; they are those of Rutina5R2Activity (nearest
 * in the same menu).
 */
public class Rutina5R1Activity extends RutinaEjerciciosActivity {

    /**
     * Must stay public and take no arguments, because Android creates Activity instances through
     * that constructor.
     */
    public Rutina5R1Activity() {
        // As in the other rutina5 screens, a minutos string comes first, here minutos_8, and
        // R.string.rutina5 comes second.
        super(R.string.minutos_8, R.string.rutina5, R.drawable.rutina_5);
    }

    /**
     * Only adds entries; it never clears or reads wordsList.
     */
    @Override
    protected void prepareWordsList() {
        // Four man_ entries come first, then three barra_ entries. Every entry passes hint_reps
        // with "15" and hint_series with "1", and each gif name is the resource name plus ".gif".
        wordsList.add(new Word("LIIHDA4dnPM", R.string.man_m1_4, R.string.man_m1_4, "man_m1_4.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("SvMKXlMRVh0", R.string.man_m9_5, R.string.man_m9_5, "man_m9_5.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("J-Bpleeawq8", R.string.man_m8_6, R.string.man_m8_6, "man_m8_6.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("X-YRKOOHBUw", R.string.man_m7_4, R.string.man_m7_4, "man_m7_4.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("gOW7JYrP3xw", R.string.barra_m6_4, R.string.barra_m6_4, "barra_m6_4.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("_aokq5sk1fw", R.string.barra_m3_5, R.string.barra_m3_5, "barra_m3_5.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("k17nuDRp2l0", R.string.barra_m2_6, R.string.barra_m2_6, "barra_m2_6.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
    }
}
