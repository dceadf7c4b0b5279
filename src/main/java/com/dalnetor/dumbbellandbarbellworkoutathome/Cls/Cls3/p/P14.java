/*
 * Sets up the Cls3 get-ready step for exercise 14 through ClsP. It shows z100 at 40 seconds with
 * z96 as the second title, links to M13, M14 and Cl3Act, and opens the Cls3 info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.Cl3Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.DialogInfoClases3NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 14 of Cls.Cls3 (z100, 40 s), generated from the chain data.
 */
public class P14 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_03, R.id.ejer14, 0);
        // Get-ready screens pass the preceding exercise's title here, while M screens pass the
        // following one. The 40 also differs from the 50 that M14 uses for the same exercise.
        exercise(R.string.z100, R.string.Desc_z100, "z100.gif", "", R.string.z96, 40);
        chain(M13.class, M14.class, Cl3Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases3NoEquip(this);
    }
}
