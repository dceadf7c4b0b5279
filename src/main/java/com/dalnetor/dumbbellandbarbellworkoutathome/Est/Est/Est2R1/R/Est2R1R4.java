package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R1.R;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.EstEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * List 4 of Est2R1Act. No file gives its stretches; they are those of Est2R3R4 (the list of the
 * same number in the nearest menu of its level).
 */
public class Est2R1R4 extends EstEjerciciosActivity {

    public Est2R1R4() {
        super(R.string.estiramientos4, R.string.est2_rutina_1, R.drawable.est2_rutina_1);
    }

    @Override
    protected void prepareWordsList() {
        wordsList.add(new Word("CpBV6pFicXs", R.string.est_44, R.string.est_44, "est_44.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
        wordsList.add(new Word("THWOmmaZbug", R.string.est_45, R.string.est_45, "est_45.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
        wordsList.add(new Word("yuGOh58qSu0", R.string.est_46, R.string.est_46, "est_46.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
        wordsList.add(new Word("d5MZ8qV73pU", R.string.est_51, R.string.est_51, "est_51.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
    }
}
