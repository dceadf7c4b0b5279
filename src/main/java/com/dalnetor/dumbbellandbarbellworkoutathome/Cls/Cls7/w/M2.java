/*
 * Exercise screen for z15, the second row of class 7. data() gives ClsM the layout, the class
 * image, R.id.ejer2 and 11, then the exercise with 40 seconds, then P2, P3 and Cl7Act. info()
 * opens the class-7 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.Cl7Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.DialogInfoClases7NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 2 of Cls.Cls7 (z15, 40 s), generated from the chain data.
 */
public class M2 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_07, R.id.ejer2, 11);
        // R.string.z17 is the third row in Cl7Act, the one that follows z15.
        exercise(R.string.z15, R.string.Desc_z15, "z15.gif", "SzlE8B9SV6U", R.string.z17, 40);
        chain(P2.class, P3.class, Cl7Act.class);
    }

    @Override
    protected void info() {
        // The dialog is not stored, so all of its work happens from its constructor chain.
        new DialogInfoClases7NoEquip(this);
    }
}
