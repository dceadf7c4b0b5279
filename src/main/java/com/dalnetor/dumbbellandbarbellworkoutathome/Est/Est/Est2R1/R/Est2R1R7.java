package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R1.R;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.EstEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * List 7 of Est2R1Act. No file gives its stretches; they are those of Est2R2R7 (the list of the
 * same number in the nearest menu of its level).
 */
public class Est2R1R7 extends EstEjerciciosActivity {

    public Est2R1R7() {
        super(R.string.estiramientos7, R.string.est2_rutina_1, R.drawable.est2_rutina_1);
    }

    @Override
    protected void prepareWordsList() {
        wordsList.add(new Word("zKWQrkvFf54", R.string.est_02, R.string.est_02, "est_02.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
        wordsList.add(new Word("tY2H-5ohi9Q", R.string.est_06, R.string.est_06, "est_06.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
        wordsList.add(new Word("iM2L31xZQzk", R.string.est_23, R.string.est_23, "est_23.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
        wordsList.add(new Word("-5gda_AtYeU", R.string.est_42, R.string.est_42, "est_42.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
    }
}
