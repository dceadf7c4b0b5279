/*
 * Configures the ClsHome screen for Entreno_20. data() passes the base class a layout, an image,
 * two text resources, two muscle labels, eight exercise rows in order, and the two classes it
 * links to.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.ClaseB_10Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Clase10ActivityEntreno20 extends ClsHome {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_weider_dos_musculos, R.drawable.clases_b_09, R.string.dia28, R.string.musculo_18);
        muscles(R.string.musculo_1, R.string.musculo_2);
        // The rows alternate man_ and barra_ keys. Each row passes a title, a description, a gif
        // named after the title key, a string key and 35.
        row(R.string.man_m1_1, R.string.Desc_man_m1_1, "man_m1_1.gif", "aVGlkS5OG_o", 35);
        row(R.string.barra_m1_10, R.string.Desc_barra_m1_10, "barra_m1_10.gif", "yeTtpNDL0k8", 35);
        row(R.string.man_m1_5, R.string.Desc_man_m1_5, "man_m1_5.gif", "UhgmoSGxTGU", 35);
        row(R.string.barra_m1_8, R.string.Desc_barra_m1_8, "barra_m1_8.gif", "X7-hLipTyZY", 35);
        row(R.string.man_m2_3, R.string.Desc_man_m2_3, "man_m2_3.gif", "IlJeJOsm86A", 35);
        row(R.string.barra_m2_10, R.string.Desc_barra_m2_10, "barra_m2_10.gif", "E_YTRdNN9Z8", 35);
        row(R.string.man_m2_10, R.string.Desc_man_m2_10, "man_m2_10.gif", "2hZ3oA7mlIQ", 35);
        row(R.string.barra_m2_4, R.string.Desc_barra_m2_4, "barra_m2_4.gif", "lnQN-X_h2qE", 35);
        // This MainActivity1 is the Entreno_20 class from that routine's own workouts package, not
        // the Entreno_2 one.
        chain(MainActivity1.class, ClaseB_10Activity.class);
    }
}
