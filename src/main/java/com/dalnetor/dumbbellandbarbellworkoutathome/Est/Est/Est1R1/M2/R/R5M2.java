package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M2.R;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.EstEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * List 5 of R1ActM2. No file gives its stretches; they are those of R3M2 (nearest list of the same
 * muscle menu).
 */
public class R5M2 extends EstEjerciciosActivity {

    public R5M2() {
        super(R.string.rutinas5, R.string.musculo_2, R.drawable.est1_rutina_1);
    }

    @Override
    protected void prepareWordsList() {
        wordsList.add(new Word("O9AK6EPr034", R.string.est_30, R.string.Desc_est_30, "est_30.gif", R.string.hint_secs, "15", R.string.hint_series, "4"));
        wordsList.add(new Word("57qjmNOJnOk", R.string.est_33, R.string.Desc_est_33, "est_33.gif", R.string.hint_secs, "15", R.string.hint_series, "4"));
        wordsList.add(new Word("PHLJ1BD58q0", R.string.est_34, R.string.Desc_est_34, "est_34.gif", R.string.hint_secs, "15", R.string.hint_series, "4"));
    }
}
