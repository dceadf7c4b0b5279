/*
 * Builds the Entreno_12 routine's home screen through ClsHome. It makes one screen call, passes
 * two muscle strings and lists eight exercise rows, then chains MainActivity1 and
 * ClaseB_13Activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.ClaseB_13Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Clase13ActivityEntreno12 extends ClsHome {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_weider_dos_musculos, R.drawable.clases_b_09, R.string.dia17, R.string.musculo_19);
        muscles(R.string.musculo_1, R.string.musculo_8);
        // The rows follow the order of the workout screens: barra_m1_4 (MainActivity2), barra_m1_7
        // (4 and 6), man_m1_16 (8), man_m1_20 (11), man_m8_1 (14 and 15), man_m8_14 (16 to 18),
        // barra_m8_5 (19 to 21) and barra_m8_2 (22 to 24).
        row(R.string.barra_m1_4, R.string.Desc_barra_m1_4, "barra_m1_4.gif", "8MSIKTs9b24", 35);
        row(R.string.barra_m1_7, R.string.Desc_barra_m1_7, "barra_m1_7.gif", "ECw9noQZVXE", 35);
        row(R.string.man_m1_16, R.string.Desc_man_m1_16, "man_m1_16.gif", "9JRRe3zgWZE", 35);
        row(R.string.man_m1_20, R.string.Desc_man_m1_20, "man_m1_20.gif", "P_jkzJaUPWI", 35);
        row(R.string.man_m8_1, R.string.Desc_man_m8_1, "man_m8_1.gif", "pepNEunDZx4", 35);
        row(R.string.man_m8_14, R.string.Desc_man_m8_14, "man_m8_14.gif", "srnTNb93xU4", 35);
        row(R.string.barra_m8_5, R.string.Desc_barra_m8_5, "barra_m8_5.gif", "1mcKbZd7SlA", 35);
        row(R.string.barra_m8_2, R.string.Desc_barra_m8_2, "barra_m8_2.gif", "ePEQpEVbALU", 35);
        chain(MainActivity1.class, ClaseB_13Activity.class);
    }
}
