/*
 * Sets up the fourth timed exercise step of the Cls11 run for the ClsM base. It passes the layout
 * and view id, the exercise data and its neighbours, and info() builds the Cls11 info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.Cl11Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.DialogInfoClases11NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 4 of Cls.Cls11 (z07, 40 s), generated from the chain data.
 */
public class M4 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_11, R.id.ejer4, 0);
        // The fifth argument, R.string.z08, names the next exercise, which M5 shows as its own.
        exercise(R.string.z07, R.string.Desc_z07, "z07.gif", "HPfyY8XATxo", R.string.z08, 40);
        // P4 leads into this screen and P5 follows it, and Cl11Act is the home for the whole run.
        chain(P4.class, P5.class, Cl11Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases11NoEquip(this);
    }
}
