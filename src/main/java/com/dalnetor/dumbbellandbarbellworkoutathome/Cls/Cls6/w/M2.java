/*
 * Exercise screen for z03, the second row of class 6. data() gives ClsM the layout, the class
 * image, R.id.ejer2 and 11, then the exercise with 40 seconds, then P2, P3 and Cl6Act. info()
 * opens the class-6 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls6.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls6.Cl6Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls6.DialogInfoClases6NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls6.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls6.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 2 of Cls.Cls6 (z03, 40 s), generated from the chain data.
 */
public class M2 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer2, 11);
        // R.string.z08 is the third row in Cl6Act, the one that follows z03.
        exercise(R.string.z03, R.string.Desc_z03, "z03.gif", "x08sjIS7Q-Y", R.string.z08, 40);
        chain(P2.class, P3.class, Cl6Act.class);
    }

    @Override
    protected void info() {
        // The dialog is created and dropped, so it must show itself from its constructor chain.
        new DialogInfoClases6NoEquip(this);
    }
}
