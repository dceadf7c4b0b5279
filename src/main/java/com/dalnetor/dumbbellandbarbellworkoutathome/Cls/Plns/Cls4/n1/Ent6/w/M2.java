/*
 * Feeds ClsM the z15 step of training C4N1E6 and builds the Ent6 info dialog when info() runs.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.C4N1E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.DialogInfoClases4Nivel1Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 2 of Cls.Plns.Cls4.n1.Ent6 (z15, 40 s), generated from the chain data.
 */
public class M2 extends ClsM {

    @Override
    protected void data() {
        // The last screen argument is 0 in every Ent6 screen, while the Ent7 screens pass 11.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_04, R.id.ejer2, 0);
        // z15 followed by z78 is the same pairing that M2 of n2.Ent1 passes, matching rows 2 and 3
        // of C4N2E1.
        exercise(R.string.z15, R.string.Desc_z15, "z15.gif", "SzlE8B9SV6U", R.string.z78, 40);
        chain(P2.class, P3.class, C4N1E6.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases4Nivel1Entreno6(this);
    }
}
