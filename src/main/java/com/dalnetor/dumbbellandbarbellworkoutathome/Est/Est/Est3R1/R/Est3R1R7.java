package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est3R1.R;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.EstEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * List 7 of Est3R1Act. No file gives its stretches; they are those of Est3R4R7 (the list of the
 * same number in the nearest menu of its level).
 */
public class Est3R1R7 extends EstEjerciciosActivity {

    public Est3R1R7() {
        super(R.string.estiramientos7, R.string.est3_rutina_1, R.drawable.est3_rutina_1);
    }

    @Override
    protected void prepareWordsList() {
        wordsList.add(new Word("Xwr91DKy9-k", R.string.est_54, R.string.musculo_12, "est_54.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
        wordsList.add(new Word("5zN8G0CuqrY", R.string.est_58, R.string.musculo_12, "est_58.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
        wordsList.add(new Word("8XToAM3I8YE", R.string.est_59, R.string.musculo_12, "est_59.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
        wordsList.add(new Word("DpvzSmVCPJ4", R.string.est_60, R.string.musculo_12, "est_60.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
    }
}
