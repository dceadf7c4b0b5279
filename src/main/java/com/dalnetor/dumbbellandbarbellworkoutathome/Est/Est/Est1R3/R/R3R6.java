package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R3.R;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.EstEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * List 6 of Est1R3Act. No file gives its stretches; they are those of R2R6 (the list of the same
 * number in the nearest menu of its level).
 */
public class R3R6 extends EstEjerciciosActivity {

    public R3R6() {
        super(R.string.rutinas6, R.string.est1_rutina_3, R.drawable.est1_rutina_3);
    }

    @Override
    protected void prepareWordsList() {
        wordsList.add(new Word("feMf5Sx7Ljo", R.string.est_28, R.string.est_28, "est_28.gif", R.string.hint_secs, "15", R.string.hint_series, "4"));
        wordsList.add(new Word("6jDmgQ3JGwE", R.string.est_29, R.string.est_29, "est_29.gif", R.string.hint_secs, "15", R.string.hint_series, "3"));
        wordsList.add(new Word("-5gda_AtYeU", R.string.est_42, R.string.est_42, "est_42.gif", R.string.hint_secs, "15", R.string.hint_series, "4"));
        wordsList.add(new Word("gN1D94Ef8ME", R.string.est_43, R.string.est_43, "est_43.gif", R.string.hint_secs, "15", R.string.hint_series, "3"));
    }
}
