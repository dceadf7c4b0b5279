/*
 * Builds the exercise list for the ninth routine screen of rutina3. The constructor passes the
 * rutinas9 label, the rutina3 label and the rutina_3 drawable. prepareWordsList adds three entries
 * at 15 reps and 4 series.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R3.Rutinas;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.RutinaEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Routine 9 of rutina3. No file gives its exercises; they are those of Rutina4R9Activity (same row
 * of the other premium routine).
 */
public class Rutina3R9Activity extends RutinaEjerciciosActivity {

    public Rutina3R9Activity() {
        // The parent label and drawable are the same as in every other rutina3 routine screen.
        super(R.string.rutinas9, R.string.rutina3, R.drawable.rutina_3);
    }

    @Override
    protected void prepareWordsList() {
        // Three entries at 4 series make 12 sets, or 180 reps. barra_m3_12 also appears in the
        // 2-series rutina3 screens, but here it takes 4 series.
        wordsList.add(new Word("mIqi3sd2oDY", R.string.barra_m3_12, R.string.barra_m3_12, "barra_m3_12.gif", R.string.hint_reps, "15", R.string.hint_series, "4"));
        wordsList.add(new Word("v7aAWNSzuS8", R.string.man_m3_21, R.string.man_m3_21, "man_m3_21.gif", R.string.hint_reps, "15", R.string.hint_series, "4"));
        wordsList.add(new Word("L47_4VQyXho", R.string.man_m3_6, R.string.man_m3_6, "man_m3_6.gif", R.string.hint_reps, "15", R.string.hint_series, "4"));
    }
}
