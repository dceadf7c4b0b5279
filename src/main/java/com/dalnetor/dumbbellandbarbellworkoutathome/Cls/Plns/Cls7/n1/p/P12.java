/*
 * Fills the two ClsP hooks for screen 12 of level 1. data() supplies the layout, image, exercise
 * and linked screens, and info() opens the level 1 dialog on this screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.C7ActN1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.DialogInfoClases7Nivel1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 12 of Cls.Plns.Cls7.n1 (z55, 65 s), generated from the chain data.
 */
public class P12 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_07, R.id.ejer12, 0);
        // R.string.z45 is the exercise listed before z55 in the level 1 dialog order, at position
        // 11. 65 is the seconds value here, against 35 on the exercise screens.
        exercise(R.string.z55, R.string.Desc_z55, "z55.gif", "yadSyxuu0DA", R.string.z45, 65);
        // M11 and M12 are the exercise screens numbered one below 12 and equal to 12, followed by
        // the level home C7ActN1.
        chain(M11.class, M12.class, C7ActN1.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases7Nivel1(this);
    }
}
