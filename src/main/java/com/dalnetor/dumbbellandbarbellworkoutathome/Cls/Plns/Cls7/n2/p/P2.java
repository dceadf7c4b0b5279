/*
 * Level 2 get-ready screen 2. data() passes layout, exercise and linked screens to ClsP, and
 * info() opens the level 2 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.C7ActN2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.DialogInfoClases7Nivel2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 2 of Cls.Plns.Cls7.n2 (z15, 60 s), generated from the chain data.
 */
public class P2 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_07, R.id.ejer2, 0);
        // R.string.z02 is row 1 of C7ActN2, the first exercise and the one before z15. The seconds
        // value is 60.
        exercise(R.string.z15, R.string.Desc_z15, "z15.gif", "SzlE8B9SV6U", R.string.z02, 60);
        // Passes M1, which C7ActN2 also passes to its own chain, then M2 and the level 2 home.
        chain(M1.class, M2.class, C7ActN2.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases7Nivel2(this);
    }
}
