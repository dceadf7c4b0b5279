/*
 * Declares exercise screen 7 of training 4 for ClsM. It covers z52, the seventh row of C5N1E4, at
 * the row's 20 seconds.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent4.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent4.C5N1E4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent4.DialogInfoClases5Nivel1Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent4.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent4.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 7 of Cls.Plns.Cls5.n1.Ent4 (z52, 20 s), generated from the chain data.
 */
public class M7 extends ClsM {

    @Override
    protected void data() {
        // ejer7 is z52's row position.
        screen(R.layout.activity_clase_ejercicio_tabata, R.drawable.clases_05, R.id.ejer7, 0);
        // z55, the last row, is the exercise after z52. P15 shows z55 and passes z52 as its
        // preceding one.
        exercise(R.string.z52, R.string.Desc_z52, "z52.gif", "E0H8ps7zvb8", R.string.z55, 20);
        // The second class is P15, not P8, and P15 lists this M7 first, so the two refer to each
        // other.
        chain(P7.class, P15.class, C5N1E4.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel1Entreno4(this);
    }
}
