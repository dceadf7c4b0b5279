/*
 * Configures the Entreno_11 day screen for ClsHome. It sets the layout, image, and day and muscle
 * titles, then two muscle labels and eight exercise rows. Last come the classes it links to.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.ClaseB_12Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Clase12ActivityEntreno11 extends ClsHome {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_weider_dos_musculos, R.drawable.clases_b_09, R.string.dia14, R.string.musculo_12);
        muscles(R.string.musculo_3, R.string.musculo_4);
        // Each row repeats the tuple its workout screens pass to exercise(), with the animation
        // file named after the string key. The shown screens run one row across consecutive
        // numbers, for example man_m3_1 on MainActivity1 to 3 and barra_m3_15 on 4 to 6.
        row(R.string.man_m3_1, R.string.Desc_man_m3_1, "man_m3_1.gif", "HApp2x3oACg", 35);
        row(R.string.barra_m3_15, R.string.Desc_barra_m3_15, "barra_m3_15.gif", "2kt9o2PNYZ0", 35);
        row(R.string.man_m3_5, R.string.Desc_man_m3_5, "man_m3_5.gif", "i4hJLPsjNgU", 35);
        row(R.string.barra_m3_9, R.string.Desc_barra_m3_9, "barra_m3_9.gif", "zQdnfZpEVho", 35);
        row(R.string.man_m3_21, R.string.Desc_man_m3_21, "man_m3_21.gif", "v7aAWNSzuS8", 35);
        row(R.string.barra_m3_17, R.string.Desc_barra_m3_17, "barra_m3_17.gif", "Ty7tQLXEha4", 35);
        row(R.string.man_m3_11, R.string.Desc_man_m3_11, "man_m3_11.gif", "HzSHOATeY6s", 35);
        row(R.string.barra_m3_8, R.string.Desc_barra_m3_8, "barra_m3_8.gif", "s9szaaMkMdY", 35);
        // MainActivity1 is the only workout screen whose chain has no preceding screen.
        chain(MainActivity1.class, ClaseB_12Activity.class);
    }
}
