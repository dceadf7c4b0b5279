/*
 * Sets up a Cls13 screen on ClsM, giving data() the layout, image, view id ejer8, the z61 exercise
 * with its GIF and 40 seconds, and the P8/P9 chain, with info() opening the class's dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.Cl13Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.DialogInfoClases13NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 8 of Cls.Cls13 (z61, 40 s), generated from the chain data.
 */
public class M8 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_13, R.id.ejer8, 0);
        exercise(R.string.z61, R.string.Desc_z61, "z61.gif", "KM56YRZ-RJ8", R.string.z93, 40);
        // Every Cls13 screen shown passes Cl13Act as the third chain argument, so the whole class
        // shares one home activity.
        chain(P8.class, P9.class, Cl13Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases13NoEquip(this);
    }
}
