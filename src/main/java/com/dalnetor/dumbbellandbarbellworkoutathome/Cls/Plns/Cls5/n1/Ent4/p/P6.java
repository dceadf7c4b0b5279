/*
 * Declares get-ready screen 6 of training 4 for ClsP. It covers z49, the sixth row of C5N1E4, with
 * a 10-second count.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent4.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent4.C5N1E4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent4.DialogInfoClases5Nivel1Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent4.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent4.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 6 of Cls.Plns.Cls5.n1.Ent4 (z49, 10 s), generated from the chain data.
 */
public class P6 extends ClsP {

    @Override
    protected void data() {
        // ejer6 is z49's row position.
        screen(R.layout.activity_clase_ejercicio_tabata, R.drawable.clases_05, R.id.ejer6, 0);
        // z43, row five, is the preceding exercise, the one P5 shows.
        exercise(R.string.z49, R.string.Desc_z49, "z49.gif", "P7nsub4t6AE", R.string.z43, 10);
        // M5 is also the second class P5 chains, so P5 and P6 share it.
        chain(M5.class, M6.class, C5N1E4.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel1Entreno4(this);
    }
}
