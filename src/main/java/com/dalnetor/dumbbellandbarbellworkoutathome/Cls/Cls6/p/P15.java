/*
 * Get-ready screen for z34 in class 6. data() gives ClsP the layout, the class image, R.id.ejer10
 * and 11, then the exercise with 40 seconds, then M9, M15 and Cl6Act. info() opens the class-6
 * dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls6.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls6.Cl6Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls6.DialogInfoClases6NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls6.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls6.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 15 of Cls.Cls6 (z34, 40 s), generated from the chain data.
 */
public class P15 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer10, 11);
        // z34 is the tenth and last row. R.string.z28, the ninth row, is passed where exercise
        // screens pass the row after.
        exercise(R.string.z34, R.string.Desc_z34, "z34.gif", "3HQdnyGzHEU", R.string.z28, 40);
        // The last step is numbered 15 rather than 10, so this screen links M9 with M15.
        chain(M9.class, M15.class, Cl6Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6NoEquip(this);
    }
}
