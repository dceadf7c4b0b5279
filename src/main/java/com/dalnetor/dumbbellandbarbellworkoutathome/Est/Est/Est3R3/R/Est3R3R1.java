package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est3R3.R;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.EstEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * List 1 of Est3R3Act. No file gives its stretches; they are those of Est3R4R1 (the list of the
 * same number in the nearest menu of its level).
 */
public class Est3R3R1 extends EstEjerciciosActivity {

    public Est3R3R1() {
        super(R.string.estiramientos1, R.string.est3_rutina_3, R.drawable.est3_rutina_3);
    }

    @Override
    protected void prepareWordsList() {
        wordsList.add(new Word("eN2tcXLjP0w", R.string.est_01, R.string.musculo_12, "est_01.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
        wordsList.add(new Word("zKWQrkvFf54", R.string.est_02, R.string.musculo_12, "est_02.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
        wordsList.add(new Word("Kktue1_MVGs", R.string.est_09, R.string.musculo_12, "est_09.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
        wordsList.add(new Word("V5vSCrZca9A", R.string.est_12, R.string.musculo_12, "est_12.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
    }
}
