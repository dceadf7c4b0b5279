package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R4.R;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.EstEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * List 2 of Est1R4Act. No file gives its stretches; they are those of R3R2 (the list of the same
 * number in the nearest menu of its level).
 */
public class R4R2 extends EstEjerciciosActivity {

    public R4R2() {
        super(R.string.rutinas2, R.string.est1_rutina_4, R.drawable.est1_rutina_4);
    }

    @Override
    protected void prepareWordsList() {
        wordsList.add(new Word("7e3JrYVCCVI", R.string.est_13, R.string.est_13, "est_13.gif", R.string.hint_secs, "15", R.string.hint_series, "4"));
        wordsList.add(new Word("F1190s7XwEc", R.string.est_17, R.string.est_17, "est_17.gif", R.string.hint_secs, "15", R.string.hint_series, "3"));
        wordsList.add(new Word("jNmo8GlcSVI", R.string.est_32, R.string.est_32, "est_32.gif", R.string.hint_secs, "15", R.string.hint_series, "4"));
        wordsList.add(new Word("57qjmNOJnOk", R.string.est_33, R.string.est_33, "est_33.gif", R.string.hint_secs, "15", R.string.hint_series, "3"));
    }
}
