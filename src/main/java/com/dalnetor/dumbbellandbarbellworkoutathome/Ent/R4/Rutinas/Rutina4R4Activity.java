/*
 * Builds the exercise list for the fourth routine screen of rutina4. The constructor gives the
 * base activity the rutinas4 label, the rutina4 label and the rutina_4 drawable. prepareWordsList
 * adds three entries, each at 15 reps and 4 series.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R4.Rutinas;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.RutinaEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Routine 4 of rutina4. No file gives its exercises; they are those of Rutina4R1Activity (nearest
 * in the same menu).
 */
public class Rutina4R4Activity extends RutinaEjerciciosActivity {

    public Rutina4R4Activity() {
        // The rutinas4 label matches Rutina3R4Activity, while the parent label and drawable are
        // the rutina4 ones.
        super(R.string.rutinas4, R.string.rutina4, R.drawable.rutina_4);
    }

    @Override
    protected void prepareWordsList() {
        // Three 4-series entries give 12 sets, or 180 reps. Each sibling screen builds its own
        // copy of this list.
        wordsList.add(new Word("HApp2x3oACg", R.string.man_m3_1, R.string.man_m3_1, "man_m3_1.gif", R.string.hint_reps, "15", R.string.hint_series, "4"));
        wordsList.add(new Word("c92QRrBHM30", R.string.barra_m3_21, R.string.barra_m3_21, "barra_m3_21.gif", R.string.hint_reps, "15", R.string.hint_series, "4"));
        wordsList.add(new Word("W3dWc1p_JFs", R.string.man_m3_7, R.string.man_m3_7, "man_m3_7.gif", R.string.hint_reps, "15", R.string.hint_series, "4"));
    }
}
