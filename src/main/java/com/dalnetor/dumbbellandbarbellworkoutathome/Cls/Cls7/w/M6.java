/*
 * Exercise screen for z23, the sixth row of class 7. data() gives ClsM the layout, the class
 * image, R.id.ejer6 and 11, then the exercise with 40 seconds, then P6, P7 and Cl7Act. info()
 * opens the class-7 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.Cl7Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.DialogInfoClases7NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 6 of Cls.Cls7 (z23, 40 s), generated from the chain data.
 */
public class M6 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_07, R.id.ejer6, 11);
        // R.string.z34 is the seventh row. P7 shows z34 and passes z23 back as its other string.
        exercise(R.string.z23, R.string.Desc_z23, "z23.gif", "hovRGLJPQtU", R.string.z34, 40);
        chain(P6.class, P7.class, Cl7Act.class);
    }

    @Override
    protected void info() {
        // Dialog shared with every Cls7 screen; edits to its arrays affect them all.
        new DialogInfoClases7NoEquip(this);
    }
}
