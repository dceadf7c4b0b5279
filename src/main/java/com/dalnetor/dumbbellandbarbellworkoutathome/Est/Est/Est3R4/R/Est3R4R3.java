package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est3R4.R;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.EstEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * List 3 of Est3R4Act. No file gives its stretches; they are those of Est3R3R3 (the list of the
 * same number in the nearest menu of its level).
 */
public class Est3R4R3 extends EstEjerciciosActivity {

    public Est3R4R3() {
        super(R.string.estiramientos3, R.string.est3_rutina_4, R.drawable.est3_rutina_4);
    }

    @Override
    protected void prepareWordsList() {
        wordsList.add(new Word("THWOmmaZbug", R.string.est_45, R.string.musculo_7, "est_45.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
        wordsList.add(new Word("yuGOh58qSu0", R.string.est_46, R.string.musculo_7, "est_46.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
        wordsList.add(new Word("5zN8G0CuqrY", R.string.est_58, R.string.musculo_7, "est_58.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
        wordsList.add(new Word("9NIxbrYrH_M", R.string.est_64, R.string.musculo_7, "est_64.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
    }
}
