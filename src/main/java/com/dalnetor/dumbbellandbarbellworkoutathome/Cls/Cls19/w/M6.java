/*
 * Supplies ClsM with the data for the Cls19 exercise screen of row 6, and creates the Cls19 info
 * dialog from info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls19.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls19.Cl19Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls19.DialogInfoClases19NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls19.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls19.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 6 of Cls.Cls19 (z15, 20 s), generated from the chain data.
 */
public class M6 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_19, R.id.ejer6, 9);
        // The next name is again z15, and the 20 seconds equal each Cl19Act row. The chain P6 then
        // P7 follows the same rule as M2 and M4.
        exercise(R.string.z15, R.string.Desc_z15, "z15.gif", "SzlE8B9SV6U", R.string.z15, 20);
        chain(P6.class, P7.class, Cl19Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases19NoEquip(this);
    }
}
