/*
 * Declares the eleventh exercise step of training Ent6 for the ClsM base, with values in data()
 * and the Ent6 dialog in info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent6.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent6.C5N1E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent6.DialogInfoClases5Nivel1Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent6.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent6.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 11 of Cls.Plns.Cls5.n1.Ent6 (z22, 35 s), generated from the chain data.
 */
public class M11 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer11, 0);
        // z22 and z73 are rows 11 and 12 of C5N1E6, and M12 starts with z73. The 35 seconds
        // matches the row.
        exercise(R.string.z22, R.string.Desc_z22, "z22.gif", "8DfxDglAL5Y", R.string.z73, 35);
        // This passes P11 and P12, keeping the n, n+1 pairing, and ends with C5N1E6.
        chain(P11.class, P12.class, C5N1E6.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel1Entreno6(this);
    }
}
