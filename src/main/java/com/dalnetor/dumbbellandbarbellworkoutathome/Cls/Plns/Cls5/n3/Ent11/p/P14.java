/*
 * Declares the screen for exercise z32 in training C5N3E11 and hands ClsP fixed resources plus the
 * classes on either side of it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.C5N3E11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.DialogInfoClases5Nivel3Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 14 of Cls.Plns.Cls5.n3.Ent11 (z32, 35 s), generated from the chain data.
 */
public class P14 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer14, 0);
        // Uses the same GIF name and video string as M14 of this package, which passes 45 in the
        // last slot where this screen passes 35.
        exercise(R.string.z32, R.string.Desc_z32, "z32.gif", "PCZJbQdYpsI", R.string.z83, 35);
        // M13 takes the first slot and M14 the second, and M14 names P14 first in its own chain,
        // so the two screens refer to each other.
        chain(M13.class, M14.class, C5N3E11.class);
    }

    @Override
    protected void info() {
        // The dialog object is not stored, and passing this compiles because the constructor takes
        // a Context.
        new DialogInfoClases5Nivel3Entreno11(this);
    }
}
