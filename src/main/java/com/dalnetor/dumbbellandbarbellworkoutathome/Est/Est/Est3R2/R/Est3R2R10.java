package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est3R2.R;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.EstEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * List 10 of Est3R2Act. No file gives its stretches; they are those of Est3R4R10 (the list of the
 * same number in the nearest menu of its level).
 */
public class Est3R2R10 extends EstEjerciciosActivity {

    public Est3R2R10() {
        super(R.string.estiramientos10, R.string.est3_rutina_2, R.drawable.est3_rutina_2);
    }

    @Override
    protected void prepareWordsList() {
        wordsList.add(new Word("nbjVR-l42RY", R.string.est_15, R.string.musculo_12, "est_15.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
        wordsList.add(new Word("4G_cnf3oEUk", R.string.est_49, R.string.musculo_12, "est_49.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
        wordsList.add(new Word("R4repvKqAmw", R.string.est_61, R.string.musculo_12, "est_61.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
        wordsList.add(new Word("lYd94d2m5gI", R.string.est_66, R.string.musculo_12, "est_66.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
        wordsList.add(new Word("wQ3E0rmfBlg", R.string.est_78, R.string.musculo_12, "est_78.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
    }
}
