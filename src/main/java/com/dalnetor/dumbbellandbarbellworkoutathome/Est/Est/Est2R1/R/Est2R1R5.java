package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R1.R;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.EstEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * List 5 of Est2R1Act. No file gives its stretches; they are those of Est2R3R5 (the list of the
 * same number in the nearest menu of its level).
 */
public class Est2R1R5 extends EstEjerciciosActivity {

    public Est2R1R5() {
        super(R.string.estiramientos5, R.string.est2_rutina_1, R.drawable.est2_rutina_1);
    }

    @Override
    protected void prepareWordsList() {
        wordsList.add(new Word("ydIw8LBEdWA", R.string.est_04, R.string.est_04, "est_04.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
        wordsList.add(new Word("tY2H-5ohi9Q", R.string.est_06, R.string.est_06, "est_06.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
        wordsList.add(new Word("UVK4SjvDoQY", R.string.est_07, R.string.est_07, "est_07.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
        wordsList.add(new Word("mAmGvYBPGTQ", R.string.est_48, R.string.est_48, "est_48.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
        wordsList.add(new Word("ab16DE8igYM", R.string.est_56, R.string.est_56, "est_56.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
    }
}
