/*
 * Configures an activity by passing the dia21, rutina9 and rutina_9 IDs to
 * RutinaEjerciciosActivity and appending four man m3 entries to the inherited wordsList.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R9.Dias;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.RutinaEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Day 21 of rutina9. No file gives its exercises; they are those of R3Dia19Activityy (nearest day
 * of the same plan).
 */
public class R3Dia21Activityy extends RutinaEjerciciosActivity {

    public R3Dia21Activityy() {
        super(R.string.dia21, R.string.rutina9, R.drawable.rutina_9);
    }

    /**
     * Adds man_m3_5 to m3_8 at series 5, 4, 4, 4. R3Dia22Activityy and R3Dia23Activityy add the
     * same four entries.
     */
    @Override
    protected void prepareWordsList() {
        // The 17 series at "12" repetitions each give 204 repetitions.
        wordsList.add(new Word("i4hJLPsjNgU", R.string.man_m3_5, R.string.man_m3_5, "man_m3_5.gif", R.string.hint_reps, "12", R.string.hint_series, "5"));
        wordsList.add(new Word("L47_4VQyXho", R.string.man_m3_6, R.string.man_m3_6, "man_m3_6.gif", R.string.hint_reps, "12", R.string.hint_series, "4"));
        wordsList.add(new Word("W3dWc1p_JFs", R.string.man_m3_7, R.string.man_m3_7, "man_m3_7.gif", R.string.hint_reps, "12", R.string.hint_series, "4"));
        wordsList.add(new Word("P3wb6cCzHBI", R.string.man_m3_8, R.string.man_m3_8, "man_m3_8.gif", R.string.hint_reps, "12", R.string.hint_series, "4"));
    }
}
