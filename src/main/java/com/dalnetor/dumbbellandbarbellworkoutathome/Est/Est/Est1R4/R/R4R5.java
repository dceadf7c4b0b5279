/*
 * Sets up list 5 of est1_rutina_4. When prepareWordsList runs, six Word entries, each with a
 * 12-second hold, are appended to the inherited wordsList.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R4.R;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.EstEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * List 5 of Est1R4Act. No file gives its stretches; they are those of R3R5 (the list of the same
 * number in the nearest menu of its level).
 */
public class R4R5 extends EstEjerciciosActivity {

    public R4R5() {
        super(R.string.rutinas5, R.string.est1_rutina_4, R.drawable.est1_rutina_4);
    }

    @Override
    protected void prepareWordsList() {
        // Only this entry asks for three series; the other five ask for two.
        wordsList.add(new Word("zKWQrkvFf54", R.string.est_02, R.string.est_02, "est_02.gif", R.string.hint_secs, "12", R.string.hint_series, "3"));
        wordsList.add(new Word("yId9RrCS2aM", R.string.est_55, R.string.est_55, "est_55.gif", R.string.hint_secs, "12", R.string.hint_series, "2"));
        // This entry and the next have equal arguments. Each call builds its own Word object and
        // adds it, so the est_34 stretch goes in twice in a row.
        wordsList.add(new Word("PHLJ1BD58q0", R.string.est_34, R.string.est_34, "est_34.gif", R.string.hint_secs, "12", R.string.hint_series, "2"));
        wordsList.add(new Word("PHLJ1BD58q0", R.string.est_34, R.string.est_34, "est_34.gif", R.string.hint_secs, "12", R.string.hint_series, "2"));
        wordsList.add(new Word("odv9Dx2dkv0", R.string.est_16, R.string.est_16, "est_16.gif", R.string.hint_secs, "12", R.string.hint_series, "2"));
        wordsList.add(new Word("6jDmgQ3JGwE", R.string.est_29, R.string.est_29, "est_29.gif", R.string.hint_secs, "12", R.string.hint_series, "2"));
    }
}
