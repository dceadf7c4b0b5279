/*
 * Builds the exercise list for the third routine screen of rutina3. The constructor passes the
 * rutinas3 label, the rutina3 label and the rutina_3 drawable. prepareWordsList adds three
 * entries, each at 15 reps and 4 series.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R3.Rutinas;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.RutinaEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Routine 3 of rutina3. No file gives its exercises; they are those of Rutina4R3Activity (same row
 * of the other premium routine).
 */
public class Rutina3R3Activity extends RutinaEjerciciosActivity {

    public Rutina3R3Activity() {
        // Only the first argument separates this screen from the other rutina3 routine screens.
        super(R.string.rutinas3, R.string.rutina3, R.drawable.rutina_3);
    }

    @Override
    protected void prepareWordsList() {
        // Three entries at 4 series make 12 sets, or 180 reps. Changing one exercise here does not
        // update the matching lists in the sibling screens.
        wordsList.add(new Word("HApp2x3oACg", R.string.man_m3_1, R.string.man_m3_1, "man_m3_1.gif", R.string.hint_reps, "15", R.string.hint_series, "4"));
        wordsList.add(new Word("c92QRrBHM30", R.string.barra_m3_21, R.string.barra_m3_21, "barra_m3_21.gif", R.string.hint_reps, "15", R.string.hint_series, "4"));
        wordsList.add(new Word("W3dWc1p_JFs", R.string.man_m3_7, R.string.man_m3_7, "man_m3_7.gif", R.string.hint_reps, "15", R.string.hint_series, "4"));
    }
}
