/*
 * Defines a ClsP step of training Ent23 for z74, the eighth row, chained from M7 to M8 and opening
 * the Ent23 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent23.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent23.Clase6Nivel2Entreno23;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent23.DialogInfoClases6Nivel2Entreno23;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent23.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent23.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 8 of Cls.Plns.Cls6.n2.Ent23 (z74, 40 s), generated from the chain data.
 */
public class P8 extends ClsP {

    @Override
    protected void data() {
        // R.id.ejer8 matches row position eight, and 11 is the value all the Ent23 step screens
        // shown pass.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer8, 11);
        // z49 is the seventh row, the exercise before z74, following the P screens' practice of
        // naming the previous one.
        exercise(R.string.z74, R.string.Desc_z74, "z74.gif", "RbeZLKiAk50", R.string.z49, 40);
        chain(M7.class, M8.class, Clase6Nivel2Entreno23.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel2Entreno23(this);
    }
}
