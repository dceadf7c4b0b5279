package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est3R1.R;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.EstEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * List 6 of Est3R1Act. No file gives its stretches; they are those of Est3R4R6 (the list of the
 * same number in the nearest menu of its level).
 */
public class Est3R1R6 extends EstEjerciciosActivity {

    public Est3R1R6() {
        super(R.string.estiramientos6, R.string.est3_rutina_1, R.drawable.est3_rutina_1);
    }

    @Override
    protected void prepareWordsList() {
        wordsList.add(new Word("6yqLkZbxQzc", R.string.est_47, R.string.musculo_12, "est_47.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
        wordsList.add(new Word("mAmGvYBPGTQ", R.string.est_48, R.string.musculo_12, "est_48.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
        wordsList.add(new Word("4G_cnf3oEUk", R.string.est_49, R.string.musculo_12, "est_49.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
        wordsList.add(new Word("1IJZq3W32Dw", R.string.est_52, R.string.musculo_12, "est_52.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
        wordsList.add(new Word("ln7hxwKSUqw", R.string.est_53, R.string.musculo_12, "est_53.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
    }
}
