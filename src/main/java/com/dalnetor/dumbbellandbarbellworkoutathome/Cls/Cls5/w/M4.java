/*
 * Exercise screen for z73, the fourth row of class 5. data() gives ClsM the layout, the class
 * image, R.id.ejer4 and 9, then the exercise with 35 seconds, then P4, P5 and Cl5Act. info() opens
 * the class-5 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls5.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls5.Cl5Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls5.DialogInfoClases5NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls5.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls5.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 4 of Cls.Cls5 (z73, 35 s), generated from the chain data.
 */
public class M4 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer4, 9);
        // R.string.z75 is the fifth row in Cl5Act, the one that follows z73.
        exercise(R.string.z73, R.string.Desc_z73, "z73.gif", "CfPpScpPQVc", R.string.z75, 35);
        chain(P4.class, P5.class, Cl5Act.class);
    }

    @Override
    protected void info() {
        // The dialog object is not stored, so whatever it displays must be started within its
        // constructor.
        new DialogInfoClases5NoEquip(this);
    }
}
