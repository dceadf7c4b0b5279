package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M4.R;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.EstEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * List 6 of R1ActM4. No file gives its stretches; they are those of R5M4 (nearest list of the same
 * muscle menu).
 */
public class R6M4 extends EstEjerciciosActivity {

    public R6M4() {
        super(R.string.rutinas6, R.string.musculo_5, R.drawable.est1_rutina_1);
    }

    @Override
    protected void prepareWordsList() {
        wordsList.add(new Word("DpvzSmVCPJ4", R.string.est_60, R.string.Desc_est_60, "est_60.gif", R.string.hint_secs, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("UcHjuKvs_WY", R.string.est_62, R.string.Desc_est_62, "est_62.gif", R.string.hint_secs, "15", R.string.hint_series, "3"));
        wordsList.add(new Word("B2yJa7jkdio", R.string.est_65, R.string.Desc_est_65, "est_65.gif", R.string.hint_secs, "15", R.string.hint_series, "3"));
    }
}
