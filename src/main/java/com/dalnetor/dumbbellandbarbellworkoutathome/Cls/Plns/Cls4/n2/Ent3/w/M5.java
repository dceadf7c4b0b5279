/*
 * Configures exercise step z38, the fifth row of C4N2E3, using the tabata layout and 20 seconds.
 * info() builds the Ent3 info dialog with this activity as Context.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent3.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent3.C4N2E3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent3.DialogInfoClases4Nivel2Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent3.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent3.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 5 of Cls.Plns.Cls4.n2.Ent3 (z38, 20 s), generated from the chain data.
 */
public class M5 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_tabata, R.drawable.clases_04, R.id.ejer5, 0);
        // z73, the fifth value, is the exercise that M6 configures, the sixth row.
        exercise(R.string.z38, R.string.Desc_z38, "z38.gif", "8XToAM3I8YE", R.string.z73, 20);
        // P5 carries this step's own number and comes first. P6 comes second and is the get-ready
        // class for z73.
        chain(P5.class, P6.class, C4N2E3.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases4Nivel2Entreno3(this);
    }
}
