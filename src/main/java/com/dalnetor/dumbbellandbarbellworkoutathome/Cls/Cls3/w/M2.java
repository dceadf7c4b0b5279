/*
 * Sets up the second Cls3 exercise screen through ClsM. It shows z19 at 50 seconds, links to P2,
 * P3 and Cl3Act, and opens the Cls3 info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.Cl3Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.DialogInfoClases3NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 2 of Cls.Cls3 (z19, 50 s), generated from the chain data.
 */
public class M2 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_03, R.id.ejer2, 0);
        // z21 is the third row of Cl3Act, right after z19, following the rule that M screens name
        // the following exercise.
        exercise(R.string.z19, R.string.Desc_z19, "z19.gif", "huQF5U68EGE", R.string.z21, 50);
        chain(P2.class, P3.class, Cl3Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases3NoEquip(this);
    }
}
