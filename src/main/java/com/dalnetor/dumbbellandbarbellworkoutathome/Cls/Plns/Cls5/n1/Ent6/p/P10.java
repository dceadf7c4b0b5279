/*
 * Configures one get-ready step of training Ent6 for the ClsP base. data() passes the screen
 * values, exercise values and neighbour classes, and info() builds the Ent6 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent6.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent6.C5N1E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent6.DialogInfoClases5Nivel1Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent6.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent6.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 10 of Cls.Plns.Cls5.n1.Ent6 (z38, 45 s), generated from the chain data.
 */
public class P10 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer10, 0);
        // This passes 45 seconds, while z38's row in C5N1E6 and the Ent6 M screens use 35. The
        // fifth argument, z01, is the row before z38 in that list, whereas M screens pass the row
        // after.
        exercise(R.string.z38, R.string.Desc_z38, "z38.gif", "8XToAM3I8YE", R.string.z01, 45);
        // Pn passes M n-1 and then M n, mirroring Mn's P n and P n+1. M9 lists P10 second, and P10
        // lists M9 first.
        chain(M9.class, M10.class, C5N1E6.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel1Entreno6(this);
    }
}
