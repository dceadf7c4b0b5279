/*
 * Describes screen P2 of Ent14, z39, in data() through three ClsP calls and opens the Ent14 info
 * dialog from info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent14.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent14.C5N1E14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent14.DialogInfoClases5Nivel1Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent14.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent14.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 2 of Cls.Plns.Cls5.n1.Ent14 (z39, 40 s), generated from the chain data.
 */
public class P2 extends ClsP {

    @Override
    protected void data() {
        // R.id.ejer2 and z39 match row 2 of C5N1E14.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer2, 0);
        // R.string.z78 is row 1, the exercise before z39, and 40 is passed where the rows list 35.
        exercise(R.string.z39, R.string.Desc_z39, "z39.gif", "GzjEFH4ioqY", R.string.z78, 40);
        // M1 and M2 are the M screens numbered before and at this one.
        chain(M1.class, M2.class, C5N1E14.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel1Entreno14(this);
    }
}
