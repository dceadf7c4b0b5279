package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R3.Rutinas;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.RutinaEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Routine 10 of rutina3. No file gives its exercises; they are those of Rutina4R10Activity (same
 * row of the other premium routine).
 */
public class Rutina3R10Activity extends RutinaEjerciciosActivity {

    public Rutina3R10Activity() {
        super(R.string.rutinas10, R.string.rutina3, R.drawable.rutina_3);
    }

    @Override
    protected void prepareWordsList() {
        wordsList.add(new Word("rPsBQRtNnH4", R.string.man_m3_3, R.string.man_m3_3, "man_m3_3.gif", R.string.hint_reps, "15", R.string.hint_series, "5"));
        wordsList.add(new Word("L47_4VQyXho", R.string.man_m3_6, R.string.man_m3_6, "man_m3_6.gif", R.string.hint_reps, "15", R.string.hint_series, "5"));
    }
}
