/*
 * Sets up step 14 of Cls21 for exercise z30 on the ClsM base, and info() opens the Cls21 info
 * dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.Cl21Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.DialogInfoClases21NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 14 of Cls.Cls21 (z30, 50 s), generated from the chain data.
 */
public class M14 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_21, R.id.ejer14, 0);
        // R.string.z31 names the last exercise, used by M15. M15 is the only shown Cls21 step that
        // passes 0 and null in place of a next exercise and next class.
        exercise(R.string.z30, R.string.Desc_z30, "z30.gif", "uFcrpTqOOzQ", R.string.z31, 50);
        chain(P14.class, P15.class, Cl21Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases21NoEquip(this);
    }
}
