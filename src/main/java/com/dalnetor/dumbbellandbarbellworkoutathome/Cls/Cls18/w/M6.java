/*
 * Gives ClsM the data for the Cls18 exercise screen of z82, the sixth row of Cl18Act, and creates
 * the Cls18 info dialog from info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.Cl18Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.DialogInfoClases18NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 6 of Cls.Cls18 (z82, 50 s), generated from the chain data.
 */
public class M6 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_18, R.id.ejer6, 0);
        // z84 is row 7, directly after z82, since z83 is not a Cls18 row. The chain pairs P6 with
        // P7 around this screen.
        exercise(R.string.z82, R.string.Desc_z82, "z82.gif", "4uAg63GuC1I", R.string.z84, 50);
        chain(P6.class, P7.class, Cl18Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases18NoEquip(this);
    }
}
