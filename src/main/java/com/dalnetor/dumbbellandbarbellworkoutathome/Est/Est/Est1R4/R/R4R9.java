package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R4.R;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.EstEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * List 9 of Est1R4Act. No file gives its stretches; they are those of R2R9 (the list of the same
 * number in the nearest menu of its level).
 */
public class R4R9 extends EstEjerciciosActivity {

    public R4R9() {
        super(R.string.rutinas9, R.string.est1_rutina_4, R.drawable.est1_rutina_4);
    }

    @Override
    protected void prepareWordsList() {
        wordsList.add(new Word("DpvzSmVCPJ4", R.string.est_60, R.string.est_60, "est_60.gif", R.string.hint_secs, "12", R.string.hint_series, "4"));
        wordsList.add(new Word("ovXTARl9d9w", R.string.est_05, R.string.est_05, "est_05.gif", R.string.hint_secs, "12", R.string.hint_series, "3"));
        wordsList.add(new Word("ydIw8LBEdWA", R.string.est_04, R.string.est_04, "est_04.gif", R.string.hint_secs, "15", R.string.hint_series, "4"));
        wordsList.add(new Word("ovXTARl9d9w", R.string.est_05, R.string.est_05, "est_05.gif", R.string.hint_secs, "15", R.string.hint_series, "3"));
    }
}
