package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M5.R;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.EstEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * List 6 of R1ActM5. No file gives its stretches; they are those of R5M5 (nearest list of the same
 * muscle menu).
 */
public class R6M5 extends EstEjerciciosActivity {

    public R6M5() {
        super(R.string.rutinas6, R.string.musculo_6, R.drawable.est1_rutina_1);
    }

    @Override
    protected void prepareWordsList() {
        wordsList.add(new Word("3HSs4HsqyOk", R.string.est_38, R.string.Desc_est_38, "est_38.gif", R.string.hint_secs, "15", R.string.hint_series, "3"));
        wordsList.add(new Word("gN1D94Ef8ME", R.string.est_43, R.string.Desc_est_43, "est_43.gif", R.string.hint_secs, "15", R.string.hint_series, "2"));
    }
}
