/*
 * Fills the ClsHome screen for the Entreno_7 routine from data(). It passes a layout, an image and
 * two string resources, two muscle strings, eight exercise rows and two linked classes, all to
 * inherited helpers.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.ClaseB_12Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Clase12ActivityEntreno7 extends ClsHome {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_weider_dos_musculos, R.drawable.clases_b_09, R.string.dia9, R.string.musculo_24);
        muscles(R.string.musculo_2, R.string.musculo_1);
        // Each row takes a title, description, gif and quoted identifier in the order exercise()
        // uses in the step screens, plus 35. Pause_11, Pause_15, Pause_19 and Pause_22 show rows
        // four, five, seven and eight.
        row(R.string.man_m2_1, R.string.Desc_man_m2_1, "man_m2_1.gif", "EsdA3JnQwq8", 35);
        row(R.string.man_m2_2, R.string.Desc_man_m2_2, "man_m2_2.gif", "Vy5iwRwEq6g", 35);
        row(R.string.barra_m2_10, R.string.Desc_barra_m2_10, "barra_m2_10.gif", "E_YTRdNN9Z8", 35);
        row(R.string.barra_m2_17, R.string.Desc_barra_m2_17, "barra_m2_17.gif", "bH4BnTbBrf0", 35);
        row(R.string.man_m1_3, R.string.Desc_man_m1_3, "man_m1_3.gif", "rYuHLRqaFtk", 35);
        row(R.string.man_m1_7, R.string.Desc_man_m1_7, "man_m1_7.gif", "tS0dRJl1nf0", 35);
        row(R.string.barra_m1_4, R.string.Desc_barra_m1_4, "barra_m1_4.gif", "8MSIKTs9b24", 35);
        row(R.string.barra_m1_11, R.string.Desc_barra_m1_11, "barra_m1_11.gif", "QUvr8_RHHno", 35);
        // Unlike the step screens, chain takes two classes here: MainActivity1 from this routine's
        // workouts package and ClaseB_12Activity from the parent package.
        chain(MainActivity1.class, ClaseB_12Activity.class);
    }
}
