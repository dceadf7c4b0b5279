/*
 * Sets up one stretching list. The constructor passes a list title, the routine name and the
 * routine picture to the base activity. prepareWordsList fills the inherited wordsList with seven
 * Word entries, in the order they are added.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R3.R;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.EstEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * List 8 of Est1R3Act. No file gives its stretches; they are those of R2R8 (the list of the same
 * number in the nearest menu of its level).
 */
public class R3R8 extends EstEjerciciosActivity {

    public R3R8() {
        // The routine name and picture ids are the same pair that R3R6, R3R7 and R3R9 pass, which
        // keeps the lists of this routine alike.
        super(R.string.rutinas8, R.string.est1_rutina_3, R.drawable.est1_rutina_3);
    }

    @Override
    protected void prepareWordsList() {
        // Seconds go in as the string "15-10" for these first four entries and as "15" for the
        // last three. Since the values are text, a range needs no other type.
        wordsList.add(new Word("DtLXSt0iyjA", R.string.est_50, R.string.est_50, "est_50.gif", R.string.hint_secs, "15-10", R.string.hint_series, "2"));
        wordsList.add(new Word("ab16DE8igYM", R.string.est_56, R.string.est_56, "est_56.gif", R.string.hint_secs, "15-10", R.string.hint_series, "2"));
        wordsList.add(new Word("v72avoBpAAE", R.string.est_57, R.string.est_57, "est_57.gif", R.string.hint_secs, "15-10", R.string.hint_series, "2"));
        wordsList.add(new Word("DpvzSmVCPJ4", R.string.est_60, R.string.est_60, "est_60.gif", R.string.hint_secs, "15-10", R.string.hint_series, "2"));
        wordsList.add(new Word("6yqLkZbxQzc", R.string.est_47, R.string.est_47, "est_47.gif", R.string.hint_secs, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("4G_cnf3oEUk", R.string.est_49, R.string.est_49, "est_49.gif", R.string.hint_secs, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("8XToAM3I8YE", R.string.est_59, R.string.est_59, "est_59.gif", R.string.hint_secs, "15", R.string.hint_series, "2"));
    }
}
