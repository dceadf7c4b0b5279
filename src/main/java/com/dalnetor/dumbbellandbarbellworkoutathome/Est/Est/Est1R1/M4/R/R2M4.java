package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M4.R;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.EstEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * List 2 of R1ActM4. No file gives its stretches; they are those of R1M4 (nearest list of the same
 * muscle menu).
 */
public class R2M4 extends EstEjerciciosActivity {

    public R2M4() {
        super(R.string.rutinas2, R.string.musculo_5, R.drawable.est1_rutina_1);
    }

    @Override
    protected void prepareWordsList() {
        wordsList.add(new Word("eN2tcXLjP0w", R.string.est_01, R.string.Desc_est_01, "est_01.gif", R.string.hint_secs, "15", R.string.hint_series, "4"));
        wordsList.add(new Word("zKWQrkvFf54", R.string.est_02, R.string.Desc_est_02, "est_02.gif", R.string.hint_secs, "15", R.string.hint_series, "4"));
        wordsList.add(new Word("V5vSCrZca9A", R.string.est_12, R.string.Desc_est_12, "est_12.gif", R.string.hint_secs, "15", R.string.hint_series, "4"));
    }
}
