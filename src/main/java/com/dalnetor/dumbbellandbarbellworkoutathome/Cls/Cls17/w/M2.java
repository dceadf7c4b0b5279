/*
 * Feeds ClsM the data for the Cls17 exercise screen of z63, the second row of Cl17Act, and opens
 * the Cls17 info dialog from info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls17.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls17.Cl17Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls17.DialogInfoClases17NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls17.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls17.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 2 of Cls.Cls17 (z63, 35 s), generated from the chain data.
 */
public class M2 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_17, R.id.ejer2, 8);
        // z78 is the row that follows z63 in Cl17Act, which is the pattern for M screens. The 35
        // matches the seconds given to that row in the home list.
        exercise(R.string.z63, R.string.Desc_z63, "z63.gif", "W-whbDygCLM", R.string.z78, 35);
        chain(P2.class, P3.class, Cl17Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases17NoEquip(this);
    }
}
