/*
 * Get-ready screen for z34 in class 7. data() gives ClsP the layout, the class image, R.id.ejer7
 * and 11, then the exercise with 40 seconds, then M6, M7 and Cl7Act. info() opens the class-7
 * dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.Cl7Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.DialogInfoClases7NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 7 of Cls.Cls7 (z34, 40 s), generated from the chain data.
 */
public class P7 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_07, R.id.ejer7, 11);
        // R.string.z23 is the sixth row, the one M6 shows. M6 in turn passes z34 as the row after
        // it.
        exercise(R.string.z34, R.string.Desc_z34, "z34.gif", "3HQdnyGzHEU", R.string.z23, 40);
        chain(M6.class, M7.class, Cl7Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases7NoEquip(this);
    }
}
