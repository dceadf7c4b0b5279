/*
 * Sets up list 3 of the est1_rutina_4 routine. The constructor names the list and its routine, and
 * prepareWordsList appends six Word entries to the inherited wordsList.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R4.R;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.EstEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * List 3 of Est1R4Act. No file gives its stretches; they are those of R3R3 (the list of the same
 * number in the nearest menu of its level).
 */
public class R4R3 extends EstEjerciciosActivity {

    public R4R3() {
        // Uses rutinas3 as the title. The routine name and picture ids are the same est1_rutina_4
        // pair that every shown R4 list passes.
        super(R.string.rutinas3, R.string.est1_rutina_4, R.drawable.est1_rutina_4);
    }

    @Override
    protected void prepareWordsList() {
        wordsList.add(new Word("pkzm1ktbjrc", R.string.est_18, R.string.est_18, "est_18.gif", R.string.hint_secs, "15", R.string.hint_series, "3"));
        wordsList.add(new Word("feMf5Sx7Ljo", R.string.est_28, R.string.est_28, "est_28.gif", R.string.hint_secs, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("6jDmgQ3JGwE", R.string.est_29, R.string.est_29, "est_29.gif", R.string.hint_secs, "15", R.string.hint_series, "3"));
        wordsList.add(new Word("yId9RrCS2aM", R.string.est_55, R.string.est_55, "est_55.gif", R.string.hint_secs, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("uyuu4ur-XpY", R.string.est_08, R.string.est_08, "est_08.gif", R.string.hint_secs, "15", R.string.hint_series, "2"));
        // This entry's gif name, bosu35_.gif, does not follow the est_NN.gif form of its string
        // id, so any asset renames keyed on that form must handle it separately.
        wordsList.add(new Word("U01a8u2M8yw", R.string.est_35, R.string.est_35, "bosu35_.gif", R.string.hint_secs, "15", R.string.hint_series, "2"));
    }
}
