/*
 * Sets up the screen for z102 at R.id.ejer7, matching its seventh place in C4N3E3, on the tabata
 * layout for 10 seconds, and passes M6 and M7 back to that training class.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent3.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent3.C4N3E3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent3.DialogInfoClases4Nivel3Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent3.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent3.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 7 of Cls.Plns.Cls4.n3.Ent3 (z102, 10 s), generated from the chain data.
 */
public class P7 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_tabata, R.drawable.clases_04, R.id.ejer7, 0);
        // z73, the fifth argument, is the row before z102; the P classes pass the previous row
        // here, while M classes such as M3 pass the next one.
        exercise(R.string.z102, R.string.Desc_z102, "z102.gif", "qWGC6RQJqGk", R.string.z73, 10);
        chain(M6.class, M7.class, C4N3E3.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases4Nivel3Entreno3(this);
    }
}
