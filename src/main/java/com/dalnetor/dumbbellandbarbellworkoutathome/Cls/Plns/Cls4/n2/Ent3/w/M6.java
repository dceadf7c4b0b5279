/*
 * Configures exercise step z73, the sixth row of C4N2E3, with the tabata layout and 20 seconds.
 * info() builds the Ent3 info dialog with this activity as Context.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent3.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent3.C4N2E3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent3.DialogInfoClases4Nivel2Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent3.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent3.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 6 of Cls.Plns.Cls4.n2.Ent3 (z73, 20 s), generated from the chain data.
 */
public class M6 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_tabata, R.drawable.clases_04, R.id.ejer6, 0);
        // z102 is the seventh overview row, the exercise that M7 configures next.
        exercise(R.string.z73, R.string.Desc_z73, "z73.gif", "CfPpScpPQVc", R.string.z102, 20);
        // P6 comes before this step and P7 after it, matching P6's own chain, where M6 is the
        // second class.
        chain(P6.class, P7.class, C4N2E3.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases4Nivel2Entreno3(this);
    }
}
