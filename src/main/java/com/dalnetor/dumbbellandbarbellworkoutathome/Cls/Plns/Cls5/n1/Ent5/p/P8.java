/*
 * Declares get-ready screen 8 of training 5 for ClsP. It covers z37, the eighth row of C5N1E5,
 * with a 60-second count.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.C5N1E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.DialogInfoClases5Nivel1Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 8 of Cls.Plns.Cls5.n1.Ent5 (z37, 60 s), generated from the chain data.
 */
public class P8 extends ClsP {

    @Override
    protected void data() {
        // ejer8 is z37's row position.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer8, 0);
        // z102, row seven, is the preceding exercise, the one P7 shows.
        exercise(R.string.z37, R.string.Desc_z37, "z37.gif", "rOmAC7jScvU", R.string.z102, 60);
        // M7 and M8 are numbered one below and equal to this screen.
        chain(M7.class, M8.class, C5N1E5.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel1Entreno5(this);
    }
}
