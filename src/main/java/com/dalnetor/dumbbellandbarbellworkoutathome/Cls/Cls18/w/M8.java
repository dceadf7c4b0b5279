/*
 * Feeds ClsM the data for the Cls18 exercise screen of z85, the eighth row of Cl18Act, and builds
 * the Cls18 info dialog from info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.Cl18Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.DialogInfoClases18NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 8 of Cls.Cls18 (z85, 50 s), generated from the chain data.
 */
public class M8 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_18, R.id.ejer8, 0);
        // z87 is row 9 and follows z85 directly, because z86 is not in the list. The chain P8 then
        // P9 matches the screen's own number.
        exercise(R.string.z85, R.string.Desc_z85, "z85.gif", "zVGzY3E61rs", R.string.z87, 50);
        chain(P8.class, P9.class, Cl18Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases18NoEquip(this);
    }
}
