package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M5.R;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.EstEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * List 2 of R1ActM5. No file gives its stretches; they are those of R1M5 (nearest list of the same
 * muscle menu).
 */
public class R2M5 extends EstEjerciciosActivity {

    public R2M5() {
        super(R.string.rutinas2, R.string.musculo_6, R.drawable.est1_rutina_1);
    }

    @Override
    protected void prepareWordsList() {
        wordsList.add(new Word("UVK4SjvDoQY", R.string.est_07, R.string.Desc_est_07, "est_07.gif", R.string.hint_secs, "15", R.string.hint_series, "3"));
        wordsList.add(new Word("feMf5Sx7Ljo", R.string.est_28, R.string.Desc_est_28, "est_28.gif", R.string.hint_secs, "15", R.string.hint_series, "3"));
    }
}
