/*
 * Fills in exercise step 10 of the Cls4 level 3 training 1 sequence with literal values for the
 * inherited calls, and opens that training's info dialog from info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.C4N3E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.DialogInfoClases4Nivel3Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 10 of Cls.Plns.Cls4.n3.Ent1 (z64, 45 s), generated from the chain data.
 */
public class M10 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_04, R.id.ejer10, 0);
        // z64 is row 10 of C4N3E1 and z33 row 11, the next exercise; the fifth argument tracks
        // that order.
        exercise(R.string.z64, R.string.Desc_z64, "z64.gif", "kJTcAzsC1Go", R.string.z33, 45);
        // P10 first and P11 second, the step number and the one after it.
        chain(P10.class, P11.class, C4N3E1.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases4Nivel3Entreno1(this);
    }
}
