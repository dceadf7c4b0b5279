/*
 * Supplies the ClsM base with one timed exercise step in Cl8Act's sequence. data() gives the
 * screen, exercise and neighbours, and info() builds the class-8 info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.Cl8Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.DialogInfoClases8NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 7 of Cls.Cls8 (z49, 40 s), generated from the chain data.
 */
public class M7 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_08, R.id.ejer7, 11);
        // z74, passed after the video id, is the exercise M8 shows, just as M6 names this step's
        // z49 in the same slot.
        exercise(R.string.z49, R.string.Desc_z49, "z49.gif", "P7nsub4t6AE", R.string.z74, 40);
        // P7 comes before this step and P8 after it, one number ahead of the pair that M6 passes.
        chain(P7.class, P8.class, Cl8Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases8NoEquip(this);
    }
}
