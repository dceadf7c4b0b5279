/*
 * Fills one rutina5 workout screen with eight exercise entries by overriding the prepareWordsList
 * hook. It hands its title and image resources to RutinaEjerciciosActivity, which owns wordsList
 * and everything shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R5.Rutinas;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.RutinaEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Routine 10 of rutina5. No file gives its exercises; they are those of Rutina5R9Activity (nearest
 * in the same menu).
 */
public class Rutina5R10Activity extends RutinaEjerciciosActivity {

    /**
     * Must stay public and take no arguments, because Android creates Activity instances through
     * that constructor.
     */
    public Rutina5R10Activity() {
        // The rutina5 screens put a minutos string first and R.string.rutina5 second, the reverse
        // of the rutina6 screens, which put rutinasN first and a minutos string second; here the
        // minutos string is minutos_25.
        super(R.string.minutos_25, R.string.rutina5, R.drawable.rutina_5);
    }

    /**
     * Only adds entries; it never clears or reads wordsList.
     */
    @Override
    protected void prepareWordsList() {
        // Four barra_ entries come first, then four man_ entries. Every entry passes hint_reps
        // with "15" and hint_series with "2", so all eight share the same counts. Each gif name is
        // the resource name plus ".gif", a match every entry in these screens keeps.
        wordsList.add(new Word("hkuK253k2YA", R.string.barra_m1_5, R.string.barra_m1_5, "barra_m1_5.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("QIEisJxSt9g", R.string.barra_m9_11, R.string.barra_m9_11, "barra_m9_11.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("EM6dZSEsgFk", R.string.barra_m8_1, R.string.barra_m8_1, "barra_m8_1.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("HM6dOVRtag4", R.string.barra_m7_18, R.string.barra_m7_18, "barra_m7_18.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("eYD9KZj9yP8", R.string.man_m6_13, R.string.man_m6_13, "man_m6_13.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("I_9u5wKirlg", R.string.man_m3_20, R.string.man_m3_20, "man_m3_20.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("EsdA3JnQwq8", R.string.man_m2_1, R.string.man_m2_1, "man_m2_1.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("CPpeyvKxMZY", R.string.man_m1_22, R.string.man_m1_22, "man_m1_22.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
    }
}
