/*
 * Supplies the ClsM base with one timed exercise step of class 8. Its screen, exercise and
 * neighbouring screens go in through data(), and the class-8 dialog comes from info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.Cl8Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.DialogInfoClases8NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 8 of Cls.Cls8 (z74, 40 s), generated from the chain data.
 */
public class M8 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_08, R.id.ejer8, 11);
        // z75 takes the following-exercise slot, which in M6 and M7 names the next step's
        // exercise.
        exercise(R.string.z74, R.string.Desc_z74, "z74.gif", "RbeZLKiAk50", R.string.z75, 40);
        // P8 and P9 keep the numbering of the sibling steps, and Cl8Act is again the last
        // argument.
        chain(P8.class, P9.class, Cl8Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases8NoEquip(this);
    }
}
