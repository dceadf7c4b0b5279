/*
 * Declares get-ready screen 5 of training 4 for ClsP. It covers z43, the fifth row of C5N1E4, with
 * a 10-second count.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent4.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent4.C5N1E4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent4.DialogInfoClases5Nivel1Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent4.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent4.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 5 of Cls.Plns.Cls5.n1.Ent4 (z43, 10 s), generated from the chain data.
 */
public class P5 extends ClsP {

    @Override
    protected void data() {
        // ejer5 is z43's row position.
        screen(R.layout.activity_clase_ejercicio_tabata, R.drawable.clases_05, R.id.ejer5, 0);
        // z39, row four, is the preceding exercise.
        exercise(R.string.z43, R.string.Desc_z43, "z43.gif", "4h8Kr1iYGqs", R.string.z39, 10);
        // M4 and M5 are numbered one below and equal to this screen, the same shape P6 uses with
        // M5 and M6.
        chain(M4.class, M5.class, C5N1E4.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel1Entreno4(this);
    }
}
