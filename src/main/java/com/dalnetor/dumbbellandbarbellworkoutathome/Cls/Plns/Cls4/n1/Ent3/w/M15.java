/*
 * Fills in the ClsM screen of Ent3 for z37 with 20, linked back to P15 and home to C4N1E3, and
 * builds the same info dialog as P15.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent3.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent3.C4N1E3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent3.DialogInfoClases4Nivel1Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent3.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 15 of Cls.Plns.Cls4.n1.Ent3 (z37, 20 s), generated from the chain data.
 */
public class M15 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_tabata, R.drawable.clases_04, R.id.ejer8, 0);
        // The fifth argument is 0 where other screens pass a neighbouring exercise's string; it
        // goes with the null second slot below, as nothing follows M15 in the linked classes.
        exercise(R.string.z37, R.string.Desc_z37, "z37.gif", "rOmAC7jScvU", 0, 20);
        chain(P15.class, null, C4N1E3.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases4Nivel1Entreno3(this);
    }
}
