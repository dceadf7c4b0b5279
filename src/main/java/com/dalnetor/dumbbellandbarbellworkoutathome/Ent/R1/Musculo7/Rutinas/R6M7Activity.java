/*
 * Supplies the exercises for the sixth routine screen of the musculo_8 menu. The constructor
 * passes rutinas6 with the musculo_8 label and rutina_2 image, and prepareWordsList appends three
 * Word entries.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo7.Rutinas;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.RutinaEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Routine 6 of the musculo_8 menu. No file gives its exercises; they are those of R5M7Activity
 * (nearest in the same menu).
 */
public class R6M7Activity extends RutinaEjerciciosActivity {

    public R6M7Activity() {
        super(R.string.rutinas6, R.string.musculo_8, R.drawable.rutina_2);
    }

    @Override
    protected void prepareWordsList() {
        wordsList.add(new Word("pO_yR3gkgpU", R.string.man_m8_18, R.string.musculo_8, "man_m8_18.gif", R.string.hint_reps, "15", R.string.hint_series, "4"));
        // Series are not uniform: this barra entry asks for 3 while both man entries ask for 4.
        // That gives 4 + 3 + 4 = 11 series, or 165 reps at 15 each.
        wordsList.add(new Word("vxIsSxTHJj0", R.string.barra_m8_12, R.string.musculo_8, "barra_m8_12.gif", R.string.hint_reps, "15", R.string.hint_series, "3"));
        wordsList.add(new Word("nShd_9VIJBw", R.string.man_m8_20, R.string.musculo_8, "man_m8_20.gif", R.string.hint_reps, "15", R.string.hint_series, "4"));
    }
}
