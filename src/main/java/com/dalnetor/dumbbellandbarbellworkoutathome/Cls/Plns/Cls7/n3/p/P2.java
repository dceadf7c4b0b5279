/*
 * Level 3 get-ready screen 2, configured through ClsP's data() and info() hooks.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.C7ActN3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.DialogInfoClases7Nivel3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 2 of Cls.Plns.Cls7.n3 (z15, 50 s), generated from the chain data.
 */
public class P2 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_07, R.id.ejer2, 0);
        // R.string.z02 is row 1, the first exercise of C7ActN3 and the one before z15. 50 is the
        // seconds value.
        exercise(R.string.z15, R.string.Desc_z15, "z15.gif", "SzlE8B9SV6U", R.string.z02, 50);
        // Passes M1, also the screen C7ActN3 passes to its chain, then M2 and C7ActN3.
        chain(M1.class, M2.class, C7ActN3.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases7Nivel3(this);
    }
}
