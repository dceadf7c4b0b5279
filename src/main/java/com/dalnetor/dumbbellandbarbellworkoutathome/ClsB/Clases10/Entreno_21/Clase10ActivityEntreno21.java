/*
 * Sets up the home screen of Entreno_21 for ClsHome: two muscle labels, a list of eight exercises,
 * and links to the first workout and to ClaseB_10Activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.ClaseB_10Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Clase10ActivityEntreno21 extends ClsHome {
    @Override
    protected void data() {
        // Unlike in the workout screens, the third argument here is a string resource, dia29, not
        // a view id.
        screen(R.layout.activity_clase_weider_dos_musculos, R.drawable.clases_b_09, R.string.dia29, 0);
        muscles(R.string.musculo_4, R.string.musculo_5);
        // Each row gives a title, description, gif, second quoted string and 35, the same shape as
        // exercise() in the workouts minus the fifth argument.
        row(R.string.barra_m3_8, R.string.Desc_barra_m3_8, "barra_m3_8.gif", "s9szaaMkMdY", 35);
        row(R.string.barra_m3_26, R.string.Desc_barra_m3_26, "barra_m3_26.gif", "ImbwIYYQu18", 35);
        row(R.string.barra_m3_10, R.string.Desc_barra_m3_10, "barra_m3_10.gif", "E3_Kr-3FZwE", 35);
        row(R.string.barra_m3_15, R.string.Desc_barra_m3_15, "barra_m3_15.gif", "2kt9o2PNYZ0", 35);
        row(R.string.man_m3_4, R.string.Desc_man_m3_4, "man_m3_4.gif", "hsMqF-tBVyM", 35);
        row(R.string.man_m3_7, R.string.Desc_man_m3_7, "man_m3_7.gif", "W3dWc1p_JFs", 35);
        row(R.string.man_m3_10, R.string.Desc_man_m3_10, "man_m3_10.gif", "fPjRfkdWDZc", 35);
        row(R.string.man_m3_25, R.string.Desc_man_m3_25, "man_m3_25.gif", "J9K7aiY9dY0", 35);
        // Here chain takes two classes. The first is Entreno_21's own MainActivity1, imported from
        // its workouts package; the second is ClaseB_10Activity.
        chain(MainActivity1.class, ClaseB_10Activity.class);
    }
}
