/*
 * Home screen of the Entreno_15 routine, extending ClsHome. data() sets a layout, an image and two
 * title strings, names two muscle strings, and registers eight exercises with row(). It then
 * passes MainActivity1 and ClaseB_12Activity to chain(). The pause screens of this routine reuse
 * the exercise resources registered here.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.ClaseB_12Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Clase12ActivityEntreno15 extends ClsHome {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_weider_dos_musculos, R.drawable.clases_b_09, R.string.dia20, R.string.musculo_12);
        muscles(R.string.musculo_3, R.string.musculo_4);
        // Each row passes a name, a description, a gif file name, a string and 35, in the order
        // shown. For example, Pause_11 reuses the fourth row's barra_m3_4 and Pause_22 the eighth
        // row's barra_m3_15.
        row(R.string.man_m3_1, R.string.Desc_man_m3_1, "man_m3_1.gif", "HApp2x3oACg", 35);
        row(R.string.barra_m3_1, R.string.Desc_barra_m3_1, "barra_m3_1.gif", "UXKtMxFOe6M", 35);
        row(R.string.man_m3_5, R.string.Desc_man_m3_5, "man_m3_5.gif", "i4hJLPsjNgU", 35);
        row(R.string.barra_m3_4, R.string.Desc_barra_m3_4, "barra_m3_4.gif", "QTMg2_gVyXU", 35);
        row(R.string.barra_m3_20, R.string.Desc_barra_m3_20, "barra_m3_20.gif", "1FDYUAsPMV8", 35);
        row(R.string.man_m3_7, R.string.Desc_man_m3_7, "man_m3_7.gif", "W3dWc1p_JFs", 35);
        row(R.string.man_m3_10, R.string.Desc_man_m3_10, "man_m3_10.gif", "fPjRfkdWDZc", 35);
        row(R.string.barra_m3_15, R.string.Desc_barra_m3_15, "barra_m3_15.gif", "2kt9o2PNYZ0", 35);
        // Two classes are passed here, while the pause and workout screens pass three. The last
        // one is ClaseB_12Activity from the package above.
        chain(MainActivity1.class, ClaseB_12Activity.class);
    }
}
