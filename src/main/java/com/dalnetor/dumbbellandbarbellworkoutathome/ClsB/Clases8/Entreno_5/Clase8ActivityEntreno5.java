/*
 * Sets up the Entreno_5 routine's home screen on ClsHome. data() gives the weider layout, drawable
 * and dia6 title to screen, lists four exercises through row, and passes MainActivity1 and
 * ClaseB_8Activity to chain.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.ClaseB_8Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Clase8ActivityEntreno5 extends ClsHome {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_weider, R.drawable.clases_b_06, R.string.dia6, 0);
        // The rows appear in the same order as the arrays in DialogInfoClases8, which repeat these
        // names, gif files and the value 35.
        row(R.string.man_m9_1, R.string.Desc_man_m9_1, "man_m9_1.gif", "RhfZDHOKgzE", 35);
        row(R.string.barra_m9_2, R.string.Desc_barra_m9_2, "barra_m9_2.gif", "47O2YtExQQg", 35);
        row(R.string.man_m8_1, R.string.Desc_man_m8_1, "man_m8_1.gif", "pepNEunDZx4", 35);
        row(R.string.barra_m8_12, R.string.Desc_barra_m8_12, "barra_m8_12.gif", "vxIsSxTHJj0", 35);
        chain(MainActivity1.class, ClaseB_8Activity.class);
    }
}
