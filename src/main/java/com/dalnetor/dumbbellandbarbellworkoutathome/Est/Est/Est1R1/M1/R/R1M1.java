package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M1.R;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.EstEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * List 1 of R1ActM1. No file gives its stretches; they are those of R2M1 (nearest list of the same
 * muscle menu).
 */
public class R1M1 extends EstEjerciciosActivity {

    public R1M1() {
        super(R.string.rutinas1, R.string.musculo_1, R.drawable.est1_rutina_1);
    }

    @Override
    protected void prepareWordsList() {
        wordsList.add(new Word("gNMPV1MlQ-o", R.string.est_39, R.string.Desc_est_39, "est_39.gif", R.string.hint_secs, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("GvLas8jRofU", R.string.est_40, R.string.Desc_est_40, "est_40.gif", R.string.hint_secs, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("DtLXSt0iyjA", R.string.est_50, R.string.Desc_est_50, "est_50.gif", R.string.hint_secs, "15", R.string.hint_series, "2"));
    }
}
