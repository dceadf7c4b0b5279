/*
 * Feeds ClsM the data for the Cls18 exercise screen of z77, the second row of Cl18Act, and builds
 * the Cls18 info dialog from info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.Cl18Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.DialogInfoClases18NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 2 of Cls.Cls18 (z77, 50 s), generated from the chain data.
 */
public class M2 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_18, R.id.ejer2, 0);
        // z78 is row 3, the one after z77, and 50 is the duration used by every Cls18 row. The
        // chain P2 then P3 brackets this screen by its own number.
        exercise(R.string.z77, R.string.Desc_z77, "z77.gif", "1uZfCPPS5Hk", R.string.z78, 50);
        chain(P2.class, P3.class, Cl18Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases18NoEquip(this);
    }
}
