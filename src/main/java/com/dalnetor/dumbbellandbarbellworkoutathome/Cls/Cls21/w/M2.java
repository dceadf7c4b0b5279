/*
 * Sets up step 2 of Cls21 for exercise z09 on the ClsM base, and info() opens the Cls21 info
 * dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.Cl21Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.DialogInfoClases21NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 2 of Cls.Cls21 (z09, 50 s), generated from the chain data.
 */
public class M2 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_21, R.id.ejer2, 0);
        // z09 and its key string match row 2 of Cl21Act, and z10 is row 3. The 50 matches every
        // row there.
        exercise(R.string.z09, R.string.Desc_z09, "z09.gif", "L-LGD9r77wg", R.string.z10, 50);
        chain(P2.class, P3.class, Cl21Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases21NoEquip(this);
    }
}
