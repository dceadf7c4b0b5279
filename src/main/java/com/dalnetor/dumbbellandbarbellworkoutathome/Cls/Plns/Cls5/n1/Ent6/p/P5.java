/*
 * Supplies the ClsP base with the fifth get-ready step of training Ent6 and opens the Ent6 dialog
 * through info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent6.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent6.C5N1E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent6.DialogInfoClases5Nivel1Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent6.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent6.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 5 of Cls.Plns.Cls5.n1.Ent6 (z28, 45 s), generated from the chain data.
 */
public class P5 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer5, 0);
        // z07 is the fourth row of C5N1E6 and z28 the fifth, so, as in P10, the fifth argument is
        // the preceding exercise. Here too, 45 seconds differs from the row's 35.
        exercise(R.string.z28, R.string.Desc_z28, "z28.gif", "RpBphrBnkzM", R.string.z07, 45);
        // M4 comes first and M5 second, the same order M4 and M5 use when they name P5.
        chain(M4.class, M5.class, C5N1E6.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel1Entreno6(this);
    }
}
