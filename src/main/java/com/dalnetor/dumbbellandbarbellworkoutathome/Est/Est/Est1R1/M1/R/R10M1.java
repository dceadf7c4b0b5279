/*
 * Supplies list 10 of muscle 1 to EstEjerciciosActivity. The constructor passes the list title,
 * the muscle name and the header drawable, and prepareWordsList adds four Word entries to
 * wordsList in the order shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M1.R;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.EstEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * List 10 of R1ActM1. No file gives its stretches; they are those of R9M1 (nearest list of the same
 * muscle menu).
 */
public class R10M1 extends EstEjerciciosActivity {

    public R10M1() {
        super(R.string.rutinas10, R.string.musculo_1, R.drawable.est1_rutina_1);
    }

    @Override
    protected void prepareWordsList() {
        // Each Word pairs R.string.hint_secs with "15" and hint_series with a count; here the
        // counts are 2, 1, 2, 1, which add up to 6. The four exercises are R5M1's first four in
        // reverse order.
        wordsList.add(new Word("gNMPV1MlQ-o", R.string.est_39, R.string.Desc_est_39, "est_39.gif", R.string.hint_secs, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("O9AK6EPr034", R.string.est_30, R.string.Desc_est_30, "est_30.gif", R.string.hint_secs, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("ovXTARl9d9w", R.string.est_05, R.string.Desc_est_05, "est_05.gif", R.string.hint_secs, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("ydIw8LBEdWA", R.string.est_04, R.string.Desc_est_04, "est_04.gif", R.string.hint_secs, "15", R.string.hint_series, "1"));
    }
}
