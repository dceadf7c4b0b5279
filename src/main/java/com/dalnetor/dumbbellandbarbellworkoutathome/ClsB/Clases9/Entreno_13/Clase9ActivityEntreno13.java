/*
 * Builds the Entreno_13 home screen on ClsHome from a screen header with two text IDs, two muscle
 * IDs, eight exercise rows, and links to MainActivity1 and ClaseB_9Activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.ClaseB_9Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Clase9ActivityEntreno13 extends ClsHome {
    @Override
    protected void data() {
        // Here screen takes two string IDs after the image, where the workout and pause screens
        // pass an ejer ID and 0.
        screen(R.layout.activity_clase_weider_dos_musculos, R.drawable.clases_b_09, R.string.dia18, R.string.musculo_23);
        muscles(R.string.musculo_12, R.string.musculo_5);
        // row takes the exercise arguments of the workout screens minus the fifth string ID.
        // barra_m3_1 reappears in Pause_3, barra_m3_6 in Pause_7, and barra_m3_22 in Pause_22 and
        // Pause_23.
        row(R.string.barra_m3_1, R.string.Desc_barra_m3_1, "barra_m3_1.gif", "UXKtMxFOe6M", 35);
        row(R.string.man_m3_15, R.string.Desc_man_m3_15, "man_m3_15.gif", "Fw7hQr0gPs0", 35);
        row(R.string.barra_m3_6, R.string.Desc_barra_m3_6, "barra_m3_6.gif", "NIODZmelDQI", 35);
        row(R.string.man_m3_8, R.string.Desc_man_m3_8, "man_m3_8.gif", "P3wb6cCzHBI", 35);
        row(R.string.man_m3_18, R.string.Desc_man_m3_18, "man_m3_18.gif", "T7TWaIo9Oxs", 35);
        // Identical to the row above, so man_m3_18 is listed twice. Workout screens 13 to 18 all
        // show man_m3_18.
        row(R.string.man_m3_18, R.string.Desc_man_m3_18, "man_m3_18.gif", "T7TWaIo9Oxs", 35);
        row(R.string.barra_m3_17, R.string.Desc_barra_m3_17, "barra_m3_17.gif", "nh_IOBlX3cA", 35);
        row(R.string.barra_m3_22, R.string.Desc_barra_m3_22, "barra_m3_22.gif", "KAyAw02knWM", 35);
        // MainActivity1 comes from this routine's workouts package, and ClaseB_9Activity from the
        // enclosing Clases9 package.
        chain(MainActivity1.class, ClaseB_9Activity.class);
    }
}
