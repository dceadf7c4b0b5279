package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M7.R;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.EstEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * List 10 of R1AcyM7. No file gives its stretches; they are those of R7M7 (nearest list of the same
 * muscle menu).
 */
public class R10M7 extends EstEjerciciosActivity {

    public R10M7() {
        super(R.string.rutinas10, R.string.musculo_13, R.drawable.est1_rutina_1);
    }

    @Override
    protected void prepareWordsList() {
        wordsList.add(new Word("l_7_rmnNufQ", R.string.est_20, R.string.Desc_est_20, "est_20.gif", R.string.hint_secs, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("GvLas8jRofU", R.string.est_40, R.string.Desc_est_40, "est_40.gif", R.string.hint_secs, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("qov1p-z9yMs", R.string.est_10, R.string.Desc_est_10, "est_10.gif", R.string.hint_secs, "15", R.string.hint_series, "2"));
    }
}
