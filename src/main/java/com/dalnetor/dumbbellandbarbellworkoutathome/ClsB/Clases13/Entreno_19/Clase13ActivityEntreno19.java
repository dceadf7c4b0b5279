/*
 * Configures the Entreno_19 screen that every shown Entreno_19 pause passes as its third chain
 * argument. ClsHome's data() receives the layout, image, two string resources, two muscle
 * resources and eight exercise rows, then MainActivity1 and ClaseB_13Activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.ClaseB_13Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Clase13ActivityEntreno19 extends ClsHome {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_weider_dos_musculos, R.drawable.clases_b_09, R.string.dia27, R.string.musculo_15);
        muscles(R.string.musculo_7, R.string.musculo_6);
        // Each row takes the same first four arguments as exercise() in the step screens, plus 35.
        // Several rows reappear there unchanged, for example barra_m7_22 in Pause_11 and man_m6_8
        // in Pause_24, so a renamed gif or code string must change in both places.
        row(R.string.man_m7_1, R.string.Desc_man_m7_1, "man_m7_1.gif", "yqgVG9zGJmY", 35);
        row(R.string.man_m7_15, R.string.Desc_man_m7_15, "man_m7_15.gif", "WjL79fO2YF4", 35);
        row(R.string.barra_m7_5, R.string.Desc_barra_m7_5, "barra_m7_5.gif", "uzgmDpCYrDU", 35);
        row(R.string.barra_m7_22, R.string.Desc_barra_m7_22, "barra_m7_22.gif", "G82bd1oOk1E", 35);
        row(R.string.barra_m6_1, R.string.Desc_barra_m6_1, "barra_m6_1.gif", "sZkBV9rtU_k", 35);
        row(R.string.barra_m6_7, R.string.Desc_barra_m6_7, "barra_m6_7.gif", "6ziWZDfg4no", 35);
        row(R.string.man_m6_10, R.string.Desc_man_m6_10, "man_m6_10.gif", "pBXi5pcnPpE", 35);
        row(R.string.man_m6_8, R.string.Desc_man_m6_8, "man_m6_8.gif", "YarHC7Evw_U", 35);
        chain(MainActivity1.class, ClaseB_13Activity.class);
    }
}
