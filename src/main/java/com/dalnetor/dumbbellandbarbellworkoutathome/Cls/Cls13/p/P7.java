/*
 * Sets up the get-ready screen before the seventh Cls13 exercise, z60, for the ClsP base. It
 * passes the layout, the exercise data and its neighbours, and info() builds the Cls13 info
 * dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.Cl13Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.DialogInfoClases13NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 7 of Cls.Cls13 (z60, 40 s), generated from the chain data.
 */
public class P7 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_13, R.id.ejer7, 0);
        // The fifth argument, R.string.z51, names the exercise just done on M6, not the next one.
        exercise(R.string.z60, R.string.Desc_z60, "z60.gif", "dfI5p6mjDFo", R.string.z51, 40);
        // M6 leads into this screen and M7 follows it, with Cl13Act as home.
        chain(M6.class, M7.class, Cl13Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases13NoEquip(this);
    }
}
