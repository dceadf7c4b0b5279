package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M4.R;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.EstEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * List 3 of R1ActM4. No file gives its stretches; they are those of R4M4 (nearest list of the same
 * muscle menu).
 */
public class R3M4 extends EstEjerciciosActivity {

    public R3M4() {
        super(R.string.rutinas3, R.string.musculo_5, R.drawable.est1_rutina_1);
    }

    @Override
    protected void prepareWordsList() {
        wordsList.add(new Word("eDT5JzUUG2M", R.string.est_22, R.string.Desc_est_22, "est_22.gif", R.string.hint_secs, "15", R.string.hint_series, "3"));
        wordsList.add(new Word("lVppBtRRcnA", R.string.est_24, R.string.Desc_est_24, "est_24.gif", R.string.hint_secs, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("wuLLSJ11SNY", R.string.est_25, R.string.Desc_est_25, "est_25.gif", R.string.hint_secs, "15", R.string.hint_series, "2"));
    }
}
