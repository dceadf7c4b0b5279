/*
 * Configures get-ready screen 15, the last position in the level 1 list, through ClsP's data()
 * hook. info() reuses the level 1 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.C7ActN1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.DialogInfoClases7Nivel1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 15 of Cls.Plns.Cls7.n1 (z49, 65 s), generated from the chain data.
 */
public class P15 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_07, R.id.ejer15, 0);
        // R.string.z75 is exercise 14, the one before z49. The next exercise's name is not an
        // argument on this screen type, so the last position needs no special value here.
        exercise(R.string.z49, R.string.Desc_z49, "z49.gif", "P7nsub4t6AE", R.string.z75, 65);
        // Passes M14 and M15, numbered one below 15 and equal to 15, then the level 1 home.
        chain(M14.class, M15.class, C7ActN1.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases7Nivel1(this);
    }
}
