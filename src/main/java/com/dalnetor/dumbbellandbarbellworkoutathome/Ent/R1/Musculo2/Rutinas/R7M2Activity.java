/*
 * Gives a musculo_2 routine screen three exercises. The constructor passes the rutinas7 title, the
 * musculo_2 menu name and the rutina_2 image, and prepareWordsList appends one Word per exercise
 * in the order they appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo2.Rutinas;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.RutinaEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Routine 7 of the musculo_2 menu. No file gives its exercises; they are those of R10M2Activity
 * (nearest in the same menu).
 */
public class R7M2Activity extends RutinaEjerciciosActivity {

    public R7M2Activity() {
        super(R.string.rutinas7, R.string.musculo_2, R.drawable.rutina_2);
    }

    /**
     * man_m2_6 comes first, then barra_m2_15 and barra_m2_17; each row is 15 reps over 4 series,
     * 12 sets altogether.
     */
    @Override
    protected void prepareWordsList() {
        wordsList.add(new Word("OKmjt5j5oH4", R.string.man_m2_6, R.string.man_m2_6, "man_m2_6.gif", R.string.hint_reps, "15", R.string.hint_series, "4"));
        wordsList.add(new Word("MJ56DT34U64", R.string.barra_m2_15, R.string.barra_m2_15, "barra_m2_15.gif", R.string.hint_reps, "15", R.string.hint_series, "4"));
        wordsList.add(new Word("bH4BnTbBrf0", R.string.barra_m2_17, R.string.barra_m2_17, "barra_m2_17.gif", R.string.hint_reps, "15", R.string.hint_series, "4"));
    }
}
