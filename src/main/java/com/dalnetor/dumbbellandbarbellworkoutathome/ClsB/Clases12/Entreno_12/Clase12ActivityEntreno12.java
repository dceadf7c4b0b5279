/*
 * Builds the home screen for one training day: data() picks the two-muscle layout, banner image
 * and two title strings, names the two muscle groups, registers eight exercises in display order,
 * and finally links the first workout screen and the class list screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.ClaseB_12Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Clase12ActivityEntreno12 extends ClsHome {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_weider_dos_musculos, R.drawable.clases_b_09, R.string.dia15, R.string.musculo_15);
        muscles(R.string.musculo_7, R.string.musculo_6);
        // Rows run in the order listed. The first four use m7 resources and the last four use m6,
        // the same order as the muscles() call above.
        row(R.string.man_m7_1, R.string.Desc_man_m7_1, "man_m7_1.gif", "yqgVG9zGJmY", 35);
        row(R.string.man_m7_15, R.string.Desc_man_m7_15, "man_m7_15.gif", "WjL79fO2YF4", 35);
        row(R.string.barra_m7_7, R.string.Desc_barra_m7_7, "barra_m7_7.gif", "0PuG0p5MXMs", 35);
        row(R.string.barra_m7_14, R.string.Desc_barra_m7_14, "barra_m7_14.gif", "kP3lsV51r_w", 35);
        row(R.string.man_m6_3, R.string.Desc_man_m6_3, "man_m6_3.gif", "OARzmxR_B08", 35);
        row(R.string.man_m6_7, R.string.Desc_man_m6_7, "man_m6_7.gif", "AETP48Un85M", 35);
        row(R.string.barra_m6_10, R.string.Desc_barra_m6_10, "barra_m6_10.gif", "2UcTzFrPGJ0", 35);
        row(R.string.barra_m6_5, R.string.Desc_barra_m6_5, "barra_m6_5.gif", "m0ehlaZL1TM", 35);
        chain(MainActivity1.class, ClaseB_12Activity.class);
    }
}
