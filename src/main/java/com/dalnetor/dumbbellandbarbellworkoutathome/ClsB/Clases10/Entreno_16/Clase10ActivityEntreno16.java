package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.ClaseB_10Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Clase10ActivityEntreno16 extends ClsHome {
    @Override
    protected void data() {
        // Unlike the step classes, the last two arguments here are string resources, not a view id
        // and 0.
        screen(R.layout.activity_clase_weider, R.drawable.clases_b_05, R.string.dia23, R.string.musculo_8);
        row(R.string.man_m8_1, R.string.Desc_man_m8_1, "man_m8_1.gif", "pepNEunDZx4", 35);
        row(R.string.man_m8_9, R.string.Desc_man_m8_9, "man_m8_9.gif", "UdscXvRghac", 35);
        // The values match what the Entreno_16 step classes pass to exercise(); for example,
        // Pause_11 uses this barra_m8_1 name, gif and id string.
        row(R.string.barra_m8_1, R.string.Desc_barra_m8_1, "barra_m8_1.gif", "EM6dZSEsgFk", 35);
        row(R.string.barra_m8_15, R.string.Desc_barra_m8_15, "barra_m8_15.gif", "rQ8Frwc9Yb8", 35);
        // Only two classes are passed here, where every step class passes three.
        chain(MainActivity1.class, ClaseB_10Activity.class);
    }
}
