/*
 * Sets up the get-ready screen before the sixth Cls13 exercise, z51, for the ClsP base. It passes
 * the layout, the exercise data and its neighbours, and info() builds the Cls13 info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.Cl13Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.DialogInfoClases13NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 6 of Cls.Cls13 (z51, 40 s), generated from the chain data.
 */
public class P6 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_13, R.id.ejer6, 0);
        // R.string.z53 is the exercise just finished on M5, the fifth row of Cl13Act.
        exercise(R.string.z51, R.string.Desc_z51, "z51.gif", "_GCwqq-gKc4", R.string.z53, 40);
        // M5 comes before this screen and M6 after it, so the screen numbers step around this one.
        chain(M5.class, M6.class, Cl13Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases13NoEquip(this);
    }
}
