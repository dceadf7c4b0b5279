/*
 * Builds the ClsHome screen for the Entreno_22 routine. data() sets a two-muscle layout, passes
 * two muscle strings, adds eight exercise rows and names MainActivity1 and ClaseB_10Activity as
 * linked screens.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.ClaseB_10Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Clase10ActivityEntreno22 extends ClsHome {
    @Override
    protected void data() {
        // Unlike the step screens, the third and fourth arguments here are string ids rather than
        // a view id and 0.
        screen(R.layout.activity_clase_weider_dos_musculos, R.drawable.clases_b_09, R.string.dia30, R.string.musculo_13);
        muscles(R.string.musculo_8, R.string.musculo_9);
        // Every row ends with 35, matching the workout steps rather than the pauses.
        row(R.string.man_m8_1, R.string.Desc_man_m8_1, "man_m8_1.gif", "pepNEunDZx4", 35);
        row(R.string.man_m8_15, R.string.Desc_man_m8_15, "man_m8_15.gif", "ClC3hbqmor0", 35);
        row(R.string.barra_m8_9, R.string.Desc_barra_m8_9, "barra_m8_9.gif", "psuFzZ1UwhE", 35);
        // This fourth row, barra_m8_7, is the exercise that Pause_11 and Pause_12 of this routine
        // show with 60.
        row(R.string.barra_m8_7, R.string.Desc_barra_m8_7, "barra_m8_7.gif", "ArEkpNtyN3k", 35);
        row(R.string.man_m9_6, R.string.Desc_man_m9_6, "man_m9_6.gif", "n9V9yrCnZoc", 35);
        row(R.string.man_m9_7, R.string.Desc_man_m9_7, "man_m9_7.gif", "P0K-WxUm-OA", 35);
        row(R.string.barra_m9_10, R.string.Desc_barra_m9_10, "barra_m9_10.gif", "ochDgxyniyw", 35);
        row(R.string.barra_m9_12, R.string.Desc_barra_m9_12, "barra_m9_12.gif", "UpeQDYAVK2s", 35);
        // Only two classes are passed here, whereas the step screens pass three and give this
        // routine class as the third.
        chain(MainActivity1.class, ClaseB_10Activity.class);
    }
}
