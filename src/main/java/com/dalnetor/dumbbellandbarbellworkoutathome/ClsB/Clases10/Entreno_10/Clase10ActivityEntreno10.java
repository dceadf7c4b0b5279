/*
 * Builds the Entreno_1O home screen for ClsHome. data() passes a layout, an image and two title
 * strings, then two muscle labels, then eight exercise rows, and last the chain targets
 * MainActivity1 and ClaseB_10Activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.ClaseB_10Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Clase10ActivityEntreno10 extends ClsHome {
    @Override
    protected void data() {
        // Unlike the exercise and pause screens, the third and fourth arguments here are string
        // ids rather than a view id and 0.
        screen(R.layout.activity_clase_weider_dos_musculos, R.drawable.clases_b_09, R.string.dia14, R.string.musculo_22);
        muscles(R.string.musculo_2, R.string.musculo_9);
        // Row order matters. The pause screens of Entreno_10 show the exercise of row ceil(N/3):
        // Pause_22 gives row 8, barra_m9_5, and Pause_4 gives row 2, barra_m2_12. Inserting or
        // reordering rows means editing those screens.
        row(R.string.man_m2_1, R.string.Desc_man_m2_1, "man_m2_1.gif", "EsdA3JnQwq8", 35);
        // Each row passes 35, the same last value as the ClsM exercise screens. The pause screens
        // use 60.
        row(R.string.barra_m2_12, R.string.Desc_barra_m2_12, "barra_m2_12.gif", "o9Fhu6_0WL0", 35);
        row(R.string.man_m2_3, R.string.Desc_man_m2_3, "man_m2_3.gif", "IlJeJOsm86A", 35);
        row(R.string.barra_m2_2, R.string.Desc_barra_m2_2, "barra_m2_2.gif", "MEdbLbPm65E", 35);
        row(R.string.man_m9_3, R.string.Desc_man_m9_3, "man_m9_3.gif", "zvabFPcYVcs", 35);
        row(R.string.man_m9_7, R.string.Desc_man_m9_7, "man_m9_7.gif", "P0K-WxUm-OA", 35);
        row(R.string.barra_m9_1, R.string.Desc_barra_m9_1, "barra_m9_1.gif", "BcYNMC6P5To", 35);
        row(R.string.barra_m9_5, R.string.Desc_barra_m9_5, "barra_m9_5.gif", "pSS4m5o-L2o", 35);
        // This chain takes two classes. The exercise and pause screens pass three and give this
        // class as the third.
        chain(MainActivity1.class, ClaseB_10Activity.class);
    }
}
