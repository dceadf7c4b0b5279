package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M5.R;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.EstEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * List 8 of R1ActM5. No file gives its stretches; they are those of R10M5 (nearest list of the same
 * muscle menu).
 */
public class R8M5 extends EstEjerciciosActivity {

    public R8M5() {
        super(R.string.rutinas8, R.string.musculo_6, R.drawable.est1_rutina_1);
    }

    @Override
    protected void prepareWordsList() {
        wordsList.add(new Word("v72avoBpAAE", R.string.est_57, R.string.Desc_est_57, "est_57.gif", R.string.hint_secs, "15", R.string.hint_series, "3"));
        wordsList.add(new Word("PHLJ1BD58q0", R.string.est_34, R.string.Desc_est_34, "est_34.gif", R.string.hint_secs, "15", R.string.hint_series, "3"));
    }
}
