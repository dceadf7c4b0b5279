/*
 * Sets up the eighth timed exercise step of the Cls11 run for the ClsM base. It passes the layout
 * and view id, the exercise data and its neighbours, and info() builds the Cls11 info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.Cl11Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.DialogInfoClases11NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 8 of Cls.Cls11 (z17, 40 s), generated from the chain data.
 */
public class M8 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_11, R.id.ejer8, 0);
        // R.string.z18 is the name of the next exercise in the run, shown after the P9 screen.
        exercise(R.string.z17, R.string.Desc_z17, "z17.gif", "mDIeogZ8SYQ", R.string.z18, 40);
        // P8 comes before and P9 after, so get-ready and exercise screens interleave with matching
        // numbers.
        chain(P8.class, P9.class, Cl11Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases11NoEquip(this);
    }
}
