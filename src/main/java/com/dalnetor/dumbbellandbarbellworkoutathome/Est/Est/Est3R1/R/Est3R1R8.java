package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est3R1.R;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.EstEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * List 8 of Est3R1Act. No file gives its stretches; they are those of Est3R4R8 (the list of the
 * same number in the nearest menu of its level).
 */
public class Est3R1R8 extends EstEjerciciosActivity {

    public Est3R1R8() {
        super(R.string.estiramientos8, R.string.est3_rutina_1, R.drawable.est3_rutina_1);
    }

    @Override
    protected void prepareWordsList() {
        wordsList.add(new Word("R4repvKqAmw", R.string.est_61, R.string.musculo_12, "est_61.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
        wordsList.add(new Word("UcHjuKvs_WY", R.string.est_62, R.string.musculo_12, "est_62.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
        wordsList.add(new Word("9NIxbrYrH_M", R.string.est_64, R.string.musculo_12, "est_64.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
        wordsList.add(new Word("B2yJa7jkdio", R.string.est_65, R.string.musculo_12, "est_65.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
        wordsList.add(new Word("lYd94d2m5gI", R.string.est_66, R.string.musculo_12, "est_66.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
    }
}
