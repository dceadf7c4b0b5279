/*
 * Declares the entry screen of a second routine with the superset layout and eight exercise rows,
 * using the same inherited screen, row and chain helpers as Clase10ActivityEntreno14.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.ClaseB_10Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Clase10ActivityEntreno15 extends ClsHome {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_superset, R.drawable.clases_b_04, R.string.dia20, R.string.musculo_7);
        // Each row passes a name, a description, a GIF file name, a text key and 35, the same
        // argument shape as the nine rows of Clase10ActivityEntreno14.
        row(R.string.barra_m7_4, R.string.Desc_barra_m7_4, "barra_m7_4.gif", "Cav2_2N9-d8", 35);
        row(R.string.barra_m7_19, R.string.Desc_barra_m7_19, "barra_m7_19.gif", "-oDea5RXQwg", 35);
        row(R.string.man_m7_18, R.string.Desc_man_m7_18, "man_m7_18.gif", "msdFFXKj_Sw", 35);
        row(R.string.man_m7_15, R.string.Desc_man_m7_15, "man_m7_15.gif", "WjL79fO2YF4", 35);
        row(R.string.barra_m7_18, R.string.Desc_barra_m7_18, "barra_m7_18.gif", "HM6dOVRtag4", 35);
        row(R.string.barra_m7_21, R.string.Desc_barra_m7_21, "barra_m7_21.gif", "-0gfNtSHQhA", 35);
        row(R.string.man_m7_10, R.string.Desc_man_m7_10, "man_m7_10.gif", "O3RNgQlnXtc", 35);
        row(R.string.man_m7_20, R.string.Desc_man_m7_20, "man_m7_20.gif", "lFpFnrBpZWw", 35);
        // MainActivity1 here is the class in Entreno_15.workouts, not the Entreno_14 one, so each
        // routine names its own first step, while both name ClaseB_10Activity second.
        chain(MainActivity1.class, ClaseB_10Activity.class);
    }
}
