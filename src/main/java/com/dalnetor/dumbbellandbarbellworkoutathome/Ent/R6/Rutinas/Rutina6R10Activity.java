/*
 * Fills one rutina6 workout screen with fifteen exercise entries by overriding the
 * prepareWordsList hook. It hands its title and image resources to RutinaEjerciciosActivity, which
 * owns wordsList and everything shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R6.Rutinas;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.RutinaEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Routine 10 of rutina6. No file gives its exercises; they are those of Rutina6R7Activity (nearest
 * in the same menu).
 */
public class Rutina6R10Activity extends RutinaEjerciciosActivity {

    /**
     * Must stay public and take no arguments, because Android creates Activity instances through
     * that constructor.
     */
    public Rutina6R10Activity() {
        // The rutina6 screens put rutinasN first and a minutos string second, the reverse of the
        // rutina5 screens. Screens 8 to 10 share minutos_20, and screens 1 to 5 share minutos_15.
        super(R.string.rutinas10, R.string.minutos_20, R.drawable.rutina_6);
    }

    /**
     * Only adds entries; it never clears or reads wordsList.
     */
    @Override
    protected void prepareWordsList() {
        // The final number in the resource names runs from 1 to 15 with no gap: barra_m3_1 to
        // barra_m3_6, then man_m3_7 to man_m3_15. Every entry passes hint_reps with "15" and
        // hint_series with "1", and each gif name is the resource name plus ".gif".
        wordsList.add(new Word("UXKtMxFOe6M", R.string.barra_m3_1, R.string.barra_m3_1, "barra_m3_1.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("WnbtjVCKGb8", R.string.barra_m3_2, R.string.barra_m3_2, "barra_m3_2.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("p7xAbiCStyE", R.string.barra_m3_3, R.string.barra_m3_3, "barra_m3_3.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("QTMg2_gVyXU", R.string.barra_m3_4, R.string.barra_m3_4, "barra_m3_4.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("_aokq5sk1fw", R.string.barra_m3_5, R.string.barra_m3_5, "barra_m3_5.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("NIODZmelDQI", R.string.barra_m3_6, R.string.barra_m3_6, "barra_m3_6.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        // Here the list moves from barra_ to man_ entries, so six barra_ entries come before nine
        // man_ entries.
        wordsList.add(new Word("W3dWc1p_JFs", R.string.man_m3_7, R.string.man_m3_7, "man_m3_7.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("P3wb6cCzHBI", R.string.man_m3_8, R.string.man_m3_8, "man_m3_8.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("s1ITydKLGhA", R.string.man_m3_9, R.string.man_m3_9, "man_m3_9.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("fPjRfkdWDZc", R.string.man_m3_10, R.string.man_m3_10, "man_m3_10.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("HzSHOATeY6s", R.string.man_m3_11, R.string.man_m3_11, "man_m3_11.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("8f2bA4XKaGY", R.string.man_m3_12, R.string.man_m3_12, "man_m3_12.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("weYQ4-RgXjc", R.string.man_m3_13, R.string.man_m3_13, "man_m3_13.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("Rx-TqzlmHvE", R.string.man_m3_14, R.string.man_m3_14, "man_m3_14.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        // Rutina6R8Activity and Rutina6R9Activity repeat all fifteen entries as separate literals.
        // An edit that should apply to all three screens must be made in each file.
        wordsList.add(new Word("Fw7hQr0gPs0", R.string.man_m3_15, R.string.man_m3_15, "man_m3_15.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
    }
}
