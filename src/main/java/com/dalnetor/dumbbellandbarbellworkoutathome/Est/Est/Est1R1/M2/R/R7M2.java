/*
 * Supplies list 7 of muscle 2 to EstEjerciciosActivity. prepareWordsList adds the same seven
 * entries as R6M2 with the same values, so the two lists differ only in the title the constructor
 * passes.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M2.R;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.EstEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * List 7 of R1ActM2. No file gives its stretches; they are those of R8M2 (nearest list of the same
 * muscle menu).
 */
public class R7M2 extends EstEjerciciosActivity {

    public R7M2() {
        // rutinas7 is the only argument that differs from R6M2's constructor.
        super(R.string.rutinas7, R.string.musculo_2, R.drawable.est1_rutina_1);
    }

    @Override
    protected void prepareWordsList() {
        // A change to these entries has to be made in R6M2 as well, or the two lists stop
        // matching.
        wordsList.add(new Word("xW8eKwn_tbY", R.string.est_14, R.string.Desc_est_14, "est_14.gif", R.string.hint_secs, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("57qjmNOJnOk", R.string.est_33, R.string.Desc_est_33, "est_33.gif", R.string.hint_secs, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("1IJZq3W32Dw", R.string.est_52, R.string.Desc_est_52, "est_52.gif", R.string.hint_secs, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("5TSZyxa5C6E", R.string.est_70, R.string.Desc_est_70, "est_70.gif", R.string.hint_secs, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("8tOrR8wvCLw", R.string.est_73, R.string.Desc_est_73, "est_73.gif", R.string.hint_secs, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("kxjVfecBkgk", R.string.est_74, R.string.Desc_est_74, "est_74.gif", R.string.hint_secs, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("bEepjANFN-Y", R.string.est_77, R.string.Desc_est_77, "est_77.gif", R.string.hint_secs, "15", R.string.hint_series, "2"));
    }
}
