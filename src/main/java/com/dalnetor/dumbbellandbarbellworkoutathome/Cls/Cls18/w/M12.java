/*
 * Feeds ClsM the data for the Cls18 exercise screen of z03, the twelfth row of Cl18Act, and builds
 * the Cls18 info dialog from info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.Cl18Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.DialogInfoClases18NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 12 of Cls.Cls18 (z03, 50 s), generated from the chain data.
 */
public class M12 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_18, R.id.ejer12, 0);
        // z08, row 13, is the next row after z03. The 50 seconds matches every row of Cl18Act, so
        // this screen and its home list agree on duration.
        exercise(R.string.z03, R.string.Desc_z03, "z03.gif", "x08sjIS7Q-Y", R.string.z08, 50);
        chain(P12.class, P13.class, Cl18Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases18NoEquip(this);
    }
}
