/*
 * Exercise screen for z18, the fourth row of class 7. data() gives ClsM the layout, the class
 * image, R.id.ejer4 and 11, then the exercise with 40 seconds, then P4, P5 and Cl7Act. info()
 * opens the class-7 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.Cl7Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.DialogInfoClases7NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 4 of Cls.Cls7 (z18, 40 s), generated from the chain data.
 */
public class M4 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_07, R.id.ejer4, 11);
        // R.string.z21 is the fifth row in Cl7Act, the one that follows z18.
        exercise(R.string.z18, R.string.Desc_z18, "z18.gif", "2lynchmmi9k", R.string.z21, 40);
        chain(P4.class, P5.class, Cl7Act.class);
    }

    @Override
    protected void info() {
        // Shows the shared class-7 dialog, which lists all ten exercises.
        new DialogInfoClases7NoEquip(this);
    }
}
