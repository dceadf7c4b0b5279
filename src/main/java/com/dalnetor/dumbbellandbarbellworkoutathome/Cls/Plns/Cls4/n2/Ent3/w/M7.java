/*
 * Configures exercise step z102, the seventh row of C4N2E3, with the tabata layout and 20 seconds.
 * info() builds the Ent3 info dialog with this activity as Context.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent3.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent3.C4N2E3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent3.DialogInfoClases4Nivel2Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent3.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent3.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 7 of Cls.Plns.Cls4.n2.Ent3 (z102, 20 s), generated from the chain data.
 */
public class M7 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_tabata, R.drawable.clases_04, R.id.ejer7, 0);
        // z37 is the eighth and last overview row, which is set up next by P15.
        exercise(R.string.z102, R.string.Desc_z102, "z102.gif", "qWGC6RQJqGk", R.string.z37, 20);
        // The second class is P15 rather than P8. This mirrors P15's chain, which names M7 first.
        chain(P7.class, P15.class, C4N2E3.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases4Nivel2Entreno3(this);
    }
}
