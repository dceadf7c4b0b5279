/*
 * Supplies list 3 of muscle 3 to EstEjerciciosActivity. Its four Word entries, each with "15" and
 * "4", are the same as those of R2M3 and R4M3, so only rutinas3 in the constructor sets it apart.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M3.R;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.EstEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * List 3 of R1ActM3. No file gives its stretches; they are those of R1M3 (nearest list of the same
 * muscle menu).
 */
public class R3M3 extends EstEjerciciosActivity {

    public R3M3() {
        super(R.string.rutinas3, R.string.musculo_12, R.drawable.est1_rutina_1);
    }

    @Override
    protected void prepareWordsList() {
        // Editing this list without editing R2M3 and R4M3 leaves the three lists different.
        wordsList.add(new Word("eN2tcXLjP0w", R.string.est_01, R.string.Desc_est_01, "est_01.gif", R.string.hint_secs, "15", R.string.hint_series, "4"));
        wordsList.add(new Word("zKWQrkvFf54", R.string.est_02, R.string.Desc_est_02, "est_02.gif", R.string.hint_secs, "15", R.string.hint_series, "4"));
        wordsList.add(new Word("uyuu4ur-XpY", R.string.est_08, R.string.Desc_est_08, "est_08.gif", R.string.hint_secs, "15", R.string.hint_series, "4"));
        wordsList.add(new Word("Kktue1_MVGs", R.string.est_09, R.string.Desc_est_09, "est_09.gif", R.string.hint_secs, "15", R.string.hint_series, "4"));
    }
}
