/*
 * Data for level 2 exercise screen 12, given to ClsM. info() opens DialogInfoClases7Nivel2.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.C7ActN2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.DialogInfoClases7Nivel2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 12 of Cls.Plns.Cls7.n2 (z55, 40 s), generated from the chain data.
 */
public class M12 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_07, R.id.ejer12, 0);
        // R.string.z39 is row 13 of C7ActN2, the one after z55. 40 seconds, the same as the row
        // list.
        exercise(R.string.z55, R.string.Desc_z55, "z55.gif", "yadSyxuu0DA", R.string.z39, 40);
        // Passes P12 and P13, the get-ready screens numbered equal to 12 and one above it, then
        // C7ActN2.
        chain(P12.class, P13.class, C7ActN2.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases7Nivel2(this);
    }
}
