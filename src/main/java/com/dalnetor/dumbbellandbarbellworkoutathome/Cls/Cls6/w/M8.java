/*
 * Exercise screen for z23, the eighth row of class 6. data() gives ClsM the layout, the class
 * image, R.id.ejer8 and 11, then the exercise with 40 seconds, then P8, P9 and Cl6Act. info()
 * opens the class-6 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls6.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls6.Cl6Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls6.DialogInfoClases6NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls6.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls6.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 8 of Cls.Cls6 (z23, 40 s), generated from the chain data.
 */
public class M8 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer8, 11);
        // R.string.z28 is the ninth row in Cl6Act, the one that follows z23.
        exercise(R.string.z23, R.string.Desc_z23, "z23.gif", "hovRGLJPQtU", R.string.z28, 40);
        chain(P8.class, P9.class, Cl6Act.class);
    }

    @Override
    protected void info() {
        // Shares the class-6 dialog with all other Cls6 screens.
        new DialogInfoClases6NoEquip(this);
    }
}
