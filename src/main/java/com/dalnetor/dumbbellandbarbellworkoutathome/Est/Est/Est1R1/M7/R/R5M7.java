package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M7.R;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.EstEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * List 5 of R1AcyM7. No file gives its stretches; they are those of R6M7 (nearest list of the same
 * muscle menu).
 */
public class R5M7 extends EstEjerciciosActivity {

    public R5M7() {
        super(R.string.rutinas5, R.string.musculo_13, R.drawable.est1_rutina_1);
    }

    @Override
    protected void prepareWordsList() {
        wordsList.add(new Word("8iXx4yTqSSU", R.string.est_19, R.string.Desc_est_19, "est_19.gif", R.string.hint_secs, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("O9AK6EPr034", R.string.est_30, R.string.Desc_est_30, "est_30.gif", R.string.hint_secs, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("GvLas8jRofU", R.string.est_40, R.string.Desc_est_40, "est_40.gif", R.string.hint_secs, "15", R.string.hint_series, "1"));
    }
}
