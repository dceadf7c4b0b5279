/*
 * Fills one rutina5 workout screen with fourteen exercise entries by overriding the
 * prepareWordsList hook. It hands its title and image resources to RutinaEjerciciosActivity, which
 * owns wordsList and everything shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R5.Rutinas;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.RutinaEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Routine 7 of rutina5. No file gives its exercises; they are those of Rutina5R8Activity (nearest
 * in the same menu).
 */
public class Rutina5R7Activity extends RutinaEjerciciosActivity {

    /**
     * Must stay public and take no arguments, because Android creates Activity instances through
     * that constructor.
     */
    public Rutina5R7Activity() {
        // As in the other rutina5 screens, a minutos string comes first, here minutos_20, and
        // R.string.rutina5 comes second.
        super(R.string.minutos_20, R.string.rutina5, R.drawable.rutina_5);
    }

    /**
     * Only adds entries; it never clears or reads wordsList.
     */
    @Override
    protected void prepareWordsList() {
        // Seven man_ entries come first, then seven barra_ entries. Every entry passes hint_reps
        // with "15" and hint_series with "1", the same counts for all fourteen. Each gif name is
        // the resource name plus ".gif".
        wordsList.add(new Word("zvabFPcYVcs", R.string.man_m9_3, R.string.man_m9_3, "man_m9_3.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("LqnD4MgXw-s", R.string.man_m8_5, R.string.man_m8_5, "man_m8_5.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("bvKir2bya_U", R.string.man_m7_7, R.string.man_m7_7, "man_m7_7.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("AHwg8nLmpSs", R.string.man_m6_9, R.string.man_m6_9, "man_m6_9.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        // The same text string and resource, man_m3_11, also appear in the rutina6 screens, where
        // hint_series is "2" or "1". Each screen keeps its own copy of the entry.
        wordsList.add(new Word("HzSHOATeY6s", R.string.man_m3_11, R.string.man_m3_11, "man_m3_11.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("DM-2AARcuBI", R.string.man_m2_12, R.string.man_m2_12, "man_m2_12.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("9_gCahKMDBk", R.string.man_m1_14, R.string.man_m1_14, "man_m1_14.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        // barra_m3_16 and barra_m3_3 sit at the head of the barra_ group, ahead of barra_m9_5.
        // barra_m3_3 uses the same text string as in Rutina6R8Activity to Rutina6R10Activity.
        wordsList.add(new Word("2uAObACxP5A", R.string.barra_m3_16, R.string.barra_m3_16, "barra_m3_16.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("p7xAbiCStyE", R.string.barra_m3_3, R.string.barra_m3_3, "barra_m3_3.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("pSS4m5o-L2o", R.string.barra_m9_5, R.string.barra_m9_5, "barra_m9_5.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("ArEkpNtyN3k", R.string.barra_m8_7, R.string.barra_m8_7, "barra_m8_7.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("CpQdOYwppbw", R.string.barra_m7_9, R.string.barra_m7_9, "barra_m7_9.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("sZkBV9rtU_k", R.string.barra_m6_1, R.string.barra_m6_1, "barra_m6_1.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        // The last entry uses the same text string and resource as in the rutina4 screens 5 to 7,
        // where hint_series is "2" instead of "1".
        wordsList.add(new Word("mIqi3sd2oDY", R.string.barra_m3_12, R.string.barra_m3_12, "barra_m3_12.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
    }
}
