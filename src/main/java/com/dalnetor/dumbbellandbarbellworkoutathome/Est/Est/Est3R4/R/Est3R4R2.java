package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est3R4.R;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.EstEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * List 2 of Est3R4Act. No file gives its stretches; they are those of Est3R3R2 (the list of the
 * same number in the nearest menu of its level).
 */
public class Est3R4R2 extends EstEjerciciosActivity {

    public Est3R4R2() {
        super(R.string.estiramientos2, R.string.est3_rutina_4, R.drawable.est3_rutina_4);
    }

    @Override
    protected void prepareWordsList() {
        wordsList.add(new Word("Qhm1gwpuJT8", R.string.est_31, R.string.musculo_7, "est_31.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
        wordsList.add(new Word("jNmo8GlcSVI", R.string.est_32, R.string.musculo_7, "est_32.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
        wordsList.add(new Word("gNMPV1MlQ-o", R.string.est_39, R.string.musculo_7, "est_39.gif", R.string.hint_secs, "20", R.string.hint_series, "3"));
    }
}
