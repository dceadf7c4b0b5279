/*
 * Sets up step 4 of Cls21 for exercise z12 on the ClsP base, with the Cls21 info dialog behind
 * info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.Cl21Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.DialogInfoClases21NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 4 of Cls.Cls21 (z12, 50 s), generated from the chain data.
 */
public class P4 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_21, R.id.ejer4, 0);
        // R.string.z10 is the exercise before z12 in the Cl21Act rows. M4, named second below,
        // shows z12 again and passes z13 instead.
        exercise(R.string.z12, R.string.Desc_z12, "z12.gif", "voRLqCVuFsA", R.string.z10, 50);
        chain(M3.class, M4.class, Cl21Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases21NoEquip(this);
    }
}
