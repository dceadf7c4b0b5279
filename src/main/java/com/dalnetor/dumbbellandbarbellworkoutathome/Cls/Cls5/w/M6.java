/*
 * Exercise screen for z79, the sixth row of class 5. data() gives ClsM the layout, the class
 * image, R.id.ejer6 and 9, then the exercise with 35 seconds, then P6, P7 and Cl5Act. info() opens
 * the class-5 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls5.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls5.Cl5Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls5.DialogInfoClases5NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls5.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls5.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 6 of Cls.Cls5 (z79, 35 s), generated from the chain data.
 */
public class M6 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer6, 9);
        // R.string.z83 is the seventh row in Cl5Act, the one that follows z79.
        exercise(R.string.z79, R.string.Desc_z79, "z79.gif", "p4_2zLcvmLY", R.string.z83, 35);
        chain(P6.class, P7.class, Cl5Act.class);
    }

    @Override
    protected void info() {
        // Reuses the class-5 dialog, which lists all eight exercises rather than only z79.
        new DialogInfoClases5NoEquip(this);
    }
}
