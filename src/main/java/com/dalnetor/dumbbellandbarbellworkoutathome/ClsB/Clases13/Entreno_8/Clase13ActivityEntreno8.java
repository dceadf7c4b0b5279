/*
 * Builds the summary screen for routine eight on ClsHome. It sets the layout, image and two header
 * strings, names two muscles, and adds eight exercise rows. It links to MainActivity1 and to
 * ClaseB_13Activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.ClaseB_13Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Clase13ActivityEntreno8 extends ClsHome {
    @Override
    protected void data() {
        // Unlike the step screens, which pass an id and 0, this call passes two string resources
        // after the image.
        screen(R.layout.activity_clase_weider_dos_musculos, R.drawable.clases_b_09, R.string.dia10, R.string.musculo_19);
        muscles(R.string.musculo_1, R.string.musculo_8);
        // The rows follow the order in which the steps use the exercises: barra_m1_3 for
        // MainActivity1 and 2, barra_m1_14 for MainActivity4, man_m1_5 for MainActivity7 and 8,
        // and so on down to man_m8_8 for MainActivity22 and 23. Each row's gif name and quoted
        // string match those steps' exercise calls.
        row(R.string.barra_m1_3, R.string.Desc_barra_m1_3, "barra_m1_3.gif", "KI05yvHOIBk", 35);
        row(R.string.barra_m1_14, R.string.Desc_barra_m1_14, "barra_m1_14.gif", "GunhvoHyarM", 35);
        row(R.string.man_m1_5, R.string.Desc_man_m1_5, "man_m1_5.gif", "UhgmoSGxTGU", 35);
        row(R.string.man_m1_8, R.string.Desc_man_m1_8, "man_m1_8.gif", "92NOG_GGx1Y", 35);
        row(R.string.barra_m8_7, R.string.Desc_barra_m8_7, "barra_m8_7.gif", "ArEkpNtyN3k", 35);
        row(R.string.barra_m8_3, R.string.Desc_barra_m8_3, "barra_m8_3.gif", "TuJr1qIi23A", 35);
        row(R.string.man_m8_10, R.string.Desc_man_m8_10, "man_m8_10.gif", "Gxc29CO1BUQ", 35);
        row(R.string.man_m8_8, R.string.Desc_man_m8_8, "man_m8_8.gif", "kGWLLbB3Wy0", 35);
        // MainActivity1 is the step that passes null as its first chain class. That makes it the
        // start of the sequence this screen opens.
        chain(MainActivity1.class, ClaseB_13Activity.class);
    }
}
