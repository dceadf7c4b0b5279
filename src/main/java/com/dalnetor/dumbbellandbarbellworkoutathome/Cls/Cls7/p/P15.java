/*
 * Get-ready screen for z50 in class 7. data() gives ClsP the layout, the class image, R.id.ejer10
 * and 11, then the exercise with 40 seconds, then M9, M15 and Cl7Act. info() opens the class-7
 * dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.Cl7Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.DialogInfoClases7NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 15 of Cls.Cls7 (z50, 40 s), generated from the chain data.
 */
public class P15 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_07, R.id.ejer10, 11);
        // z50 is the tenth and last row. R.string.z40, the ninth row, is passed where exercise
        // screens pass the row after.
        exercise(R.string.z50, R.string.Desc_z50, "z50.gif", "ZCYXlIwMCVw", R.string.z40, 40);
        // Numbering skips from 9 to 15 for the last step, so M15 is named here rather than M10.
        chain(M9.class, M15.class, Cl7Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases7NoEquip(this);
    }
}
