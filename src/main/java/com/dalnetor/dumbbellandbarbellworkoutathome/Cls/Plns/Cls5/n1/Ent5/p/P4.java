/*
 * Declares get-ready screen 4 of training 5 for ClsP. It covers z01, the fourth row of C5N1E5,
 * with a 60-second count.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.C5N1E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.DialogInfoClases5Nivel1Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 4 of Cls.Plns.Cls5.n1.Ent5 (z01, 60 s), generated from the chain data.
 */
public class P4 extends ClsP {

    @Override
    protected void data() {
        // ejer4 is z01's row position, the same id Ent2's P4 uses for z01.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer4, 0);
        // z78, row three, is the preceding exercise.
        exercise(R.string.z01, R.string.Desc_z01, "z01.gif", "qcRAk5ydfu0", R.string.z78, 60);
        // M3 and M4 are numbered one below and equal to this screen.
        chain(M3.class, M4.class, C5N1E5.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel1Entreno5(this);
    }
}
