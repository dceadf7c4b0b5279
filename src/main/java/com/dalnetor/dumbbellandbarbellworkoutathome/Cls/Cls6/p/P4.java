/*
 * Get-ready screen for z11 in class 6. data() gives ClsP the layout, the class image, R.id.ejer4
 * and 11, then the exercise with 40 seconds, then M3, M4 and Cl6Act. info() opens the class-6
 * dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls6.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls6.Cl6Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls6.DialogInfoClases6NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls6.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls6.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 4 of Cls.Cls6 (z11, 40 s), generated from the chain data.
 */
public class P4 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer4, 11);
        // M4 shows this same z11, and R.string.z08, the third row, is the one listed before it in
        // Cl6Act.
        exercise(R.string.z11, R.string.Desc_z11, "z11.gif", "FgA3zq0ygXE", R.string.z08, 40);
        chain(M3.class, M4.class, Cl6Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6NoEquip(this);
    }
}
