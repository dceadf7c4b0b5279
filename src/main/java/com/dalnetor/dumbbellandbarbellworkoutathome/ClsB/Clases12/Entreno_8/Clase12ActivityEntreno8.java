/*
 * Builds the Entreno_8 home list on the ClsHome base. data() sets a layout, the clases_b_15 image
 * and a day string, adds eight exercise rows in order, and passes MainActivity1 and
 * ClaseB_12Activity to chain.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.ClaseB_12Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Clase12ActivityEntreno8 extends ClsHome {
    @Override
    protected void data() {
        // Unlike the workout and pause screens, the third screen argument here is a string
        // resource, R.string.dia10, and not a view id.
        screen(R.layout.activity_clase_weider_varios_musculos, R.drawable.clases_b_15, R.string.dia10, 0);
        // Each row takes a title, a description, a gif name, a further string and 35: the same
        // values a workout screen gives exercise, minus the fifth string id.
        row(R.string.man_m3_1, R.string.Desc_man_m3_1, "barra_m3_27.gif", "tNc-twBO45w", 35);
        row(R.string.man_m3_6, R.string.Desc_man_m3_6, "man_m3_6.gif", "L47_4VQyXho", 35);
        row(R.string.barra_m3_11, R.string.Desc_barra_m3_11, "barra_m3_11.gif", "zaeHcX6VDFU", 35);
        // Pause_10 of Entreno_8 shows man_m3_5, the title of this fourth row.
        row(R.string.man_m3_5, R.string.Desc_man_m3_5, "man_m3_5.gif", "i4hJLPsjNgU", 35);
        row(R.string.barra_m3_4, R.string.Desc_barra_m3_4, "barra_m3_4.gif", "QTMg2_gVyXU", 35);
        row(R.string.barra_m3_17, R.string.Desc_barra_m3_17, "barra_m3_17.gif", "Ty7tQLXEha4", 35);
        row(R.string.man_m3_21, R.string.Desc_man_m3_21, "man_m3_21.gif", "v7aAWNSzuS8", 35);
        row(R.string.man_m3_15, R.string.Desc_man_m3_15, "man_m3_15.gif", "Fw7hQr0gPs0", 35);
        chain(MainActivity1.class, ClaseB_12Activity.class);
    }
}
