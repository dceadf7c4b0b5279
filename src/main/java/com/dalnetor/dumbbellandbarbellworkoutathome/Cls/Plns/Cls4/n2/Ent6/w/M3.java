/*
 * Fills in exercise step 3 of the Cls4 level 2 training 6 sequence: data() hands literal layout,
 * exercise and link values to three inherited calls, and info() opens that training's info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent6.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent6.C4N2E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent6.DialogInfoClases4Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent6.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent6.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 3 of Cls.Plns.Cls4.n2.Ent6 (z78, 40 s), generated from the chain data.
 */
public class M3 extends ClsM {

    @Override
    protected void data() {
        // R.id.ejer3 carries the step number 3; the trailing 0 is what all three Ent6 steps pass,
        // while the Ent7 steps pass 11 in this place.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_04, R.id.ejer3, 0);
        exercise(R.string.z78, R.string.Desc_z78, "z78.gif", "P4JLDGwpY1w", R.string.z01, 40);
        chain(P3.class, P4.class, C4N2E6.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases4Nivel2Entreno6(this);
    }
}
