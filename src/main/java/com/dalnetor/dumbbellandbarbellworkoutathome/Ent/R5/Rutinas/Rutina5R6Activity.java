/*
 * Fills one rutina5 workout screen with ten exercise entries by overriding the prepareWordsList
 * hook. It hands its title and image resources to RutinaEjerciciosActivity, which owns wordsList
 * and everything shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R5.Rutinas;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.RutinaEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Routine 6 of rutina5. No file gives its exercises; they are those of Rutina5R5Activity (nearest
 * in the same menu).
 */
public class Rutina5R6Activity extends RutinaEjerciciosActivity {

    /**
     * Must stay public and take no arguments, because Android creates Activity instances through
     * that constructor.
     */
    public Rutina5R6Activity() {
        // As in the other rutina5 screens, a minutos string comes first, here minutos_15, and
        // R.string.rutina5 comes second.
        super(R.string.minutos_15, R.string.rutina5, R.drawable.rutina_5);
    }

    /**
     * Only adds entries; it never clears or reads wordsList.
     */
    @Override
    protected void prepareWordsList() {
        // Five barra_ entries come first, then five man_ entries. Every entry passes hint_reps
        // with "15" and hint_series with "1", and each gif name is the resource name plus ".gif".
        wordsList.add(new Word("0O0t3Ajkv4A", R.string.barra_m1_1, R.string.barra_m1_1, "barra_m1_1.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("r8hVOsK1aas", R.string.barra_m9_6, R.string.barra_m9_6, "barra_m9_6.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        // This entry is also in Rutina5R10Activity, with the same text string and resource but
        // hint_series "2" there. The two lists are separate literals, so changing one does not
        // change the other.
        wordsList.add(new Word("EM6dZSEsgFk", R.string.barra_m8_1, R.string.barra_m8_1, "barra_m8_1.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("E_l9EiQOvlU", R.string.barra_m7_15, R.string.barra_m7_15, "barra_m7_15.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("k17nuDRp2l0", R.string.barra_m6_6, R.string.barra_m6_6, "barra_m6_6.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("gKvbj40q8Ro", R.string.man_m3_17, R.string.man_m3_17, "man_m3_17.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("X7u6Itq9aTI", R.string.man_m2_5, R.string.man_m2_5, "man_m2_5.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("58K28f4-86c", R.string.man_m1_17, R.string.man_m1_17, "man_m1_17.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        // This entry and the next are man_m3_15 and man_m3_16, placed after man_m1_17 rather than
        // with man_m3_17. This placement decides their position among the ten entries.
        wordsList.add(new Word("Fw7hQr0gPs0", R.string.man_m3_15, R.string.man_m3_15, "man_m3_15.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("Uh-FSTBcqJU", R.string.man_m3_16, R.string.man_m3_16, "man_m3_16.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
    }
}
