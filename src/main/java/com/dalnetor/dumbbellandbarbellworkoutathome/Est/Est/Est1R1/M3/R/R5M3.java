/*
 * Supplies list 5 of muscle 3 to EstEjerciciosActivity. The constructor sets rutinas5, musculo_12
 * and routine 1's drawable, and prepareWordsList adds ten Word entries, each with "15" next to
 * hint_secs. It is the longest list shown for this muscle.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M3.R;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.EstEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * List 5 of R1ActM3. No file gives its stretches; they are those of R8M3 (nearest list of the same
 * muscle menu).
 */
public class R5M3 extends EstEjerciciosActivity {

    public R5M3() {
        super(R.string.rutinas5, R.string.musculo_12, R.drawable.est1_rutina_1);
    }

    @Override
    protected void prepareWordsList() {
        // The first three entries have a count of 2 and the remaining seven a count of 1, so the
        // total is 2+2+2+7 = 13.
        wordsList.add(new Word("V5vSCrZca9A", R.string.est_12, R.string.Desc_est_12, "est_12.gif", R.string.hint_secs, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("eDT5JzUUG2M", R.string.est_22, R.string.Desc_est_22, "est_22.gif", R.string.hint_secs, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("iM2L31xZQzk", R.string.est_23, R.string.Desc_est_23, "est_23.gif", R.string.hint_secs, "15", R.string.hint_series, "2"));
        // From this entry on, every count is 1; est_77 further down is also the last entry of R6M2
        // and R7M2, which give it a count of 2.
        wordsList.add(new Word("CpBV6pFicXs", R.string.est_44, R.string.Desc_est_44, "est_44.gif", R.string.hint_secs, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("6yqLkZbxQzc", R.string.est_47, R.string.Desc_est_47, "est_47.gif", R.string.hint_secs, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("mAmGvYBPGTQ", R.string.est_48, R.string.Desc_est_48, "est_48.gif", R.string.hint_secs, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("5zN8G0CuqrY", R.string.est_58, R.string.Desc_est_58, "est_58.gif", R.string.hint_secs, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("bEepjANFN-Y", R.string.est_77, R.string.Desc_est_77, "est_77.gif", R.string.hint_secs, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("wQ3E0rmfBlg", R.string.est_78, R.string.Desc_est_78, "est_78.gif", R.string.hint_secs, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("TJdRiQf5Ql4", R.string.est_79, R.string.Desc_est_79, "est_79.gif", R.string.hint_secs, "15", R.string.hint_series, "1"));
    }
}
