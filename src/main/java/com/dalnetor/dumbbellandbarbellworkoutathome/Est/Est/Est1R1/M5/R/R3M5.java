package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M5.R;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.EstEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * List 3 of R1ActM5. No file gives its stretches; they are those of R4M5 (nearest list of the same
 * muscle menu).
 */
public class R3M5 extends EstEjerciciosActivity {

    public R3M5() {
        super(R.string.rutinas3, R.string.musculo_6, R.drawable.est1_rutina_1);
    }

    @Override
    protected void prepareWordsList() {
        wordsList.add(new Word("MtL6d-DBt28", R.string.est_36, R.string.Desc_est_36, "est_36.gif", R.string.hint_secs, "15", R.string.hint_series, "3"));
        wordsList.add(new Word("LtVAGRJB0F8", R.string.est_37, R.string.Desc_est_37, "est_37.gif", R.string.hint_secs, "15", R.string.hint_series, "3"));
    }
}
