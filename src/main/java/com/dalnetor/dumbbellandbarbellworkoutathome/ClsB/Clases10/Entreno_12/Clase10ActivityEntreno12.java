/*
 * Lists the four exercises of one routine for the inherited ClsHome code. It links the first
 * exercise screen and ClaseB_10Activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.ClaseB_10Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Clase10ActivityEntreno12 extends ClsHome {
    @Override
    protected void data() {
        // The last two arguments are both string resources here, where the exercise and rest
        // screens pass an ejer id and 0.
        screen(R.layout.activity_clase_weider, R.drawable.clases_b_01, R.string.dia17, R.string.musculo_1);
        // The four rows follow the same order, names, animation files and number 35 as the arrays
        // in DialogInfoWeider.
        row(R.string.man_m1_1, R.string.Desc_man_m1_1, "man_m1_1.gif", "aVGlkS5OG_o", 35);
        row(R.string.man_m1_4, R.string.Desc_man_m1_4, "man_m1_4.gif", "LIIHDA4dnPM", 35);
        row(R.string.barra_m1_4, R.string.Desc_barra_m1_4, "barra_m1_4.gif", "8MSIKTs9b24", 35);
        row(R.string.barra_m1_10, R.string.Desc_barra_m1_10, "barra_m1_10.gif", "yeTtpNDL0k8", 35);
        // Only two links, where exercise screens pass three: MainActivity1 and ClaseB_10Activity.
        chain(MainActivity1.class, ClaseB_10Activity.class);
    }
}
