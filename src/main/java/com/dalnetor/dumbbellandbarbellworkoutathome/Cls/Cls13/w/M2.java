/*
 * Sets up one Cls13 screen on ClsM: data() hands the base class its layout, image and view id,
 * then the z41 texts, GIF, a second exercise text and 40 seconds, then its neighbouring screens,
 * and info() opens the Cls13 info dialog with this screen as Context.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.Cl13Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.DialogInfoClases13NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 2 of Cls.Cls13 (z41, 40 s), generated from the chain data.
 */
public class M2 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_13, R.id.ejer2, 0);
        exercise(R.string.z41, R.string.Desc_z41, "z41.gif", "dfI5p6mjDFo", R.string.z42, 40);
        // Every M screen shown passes Pn and then Pn+1 here, and each P screen passes M screens
        // the same way, so the numbering alternates M and P.
        chain(P2.class, P3.class, Cl13Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases13NoEquip(this);
    }
}
