/*
 * Fills ClsM's hooks for exercise screen 15, the last row of level 2. info() opens the level 2
 * dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.C7ActN2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.DialogInfoClases7Nivel2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 15 of Cls.Plns.Cls7.n2 (z49, 40 s), generated from the chain data.
 */
public class M15 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_07, R.id.ejer15, 0);
        // z49 is the final row of C7ActN2, so there is no following exercise. 0 is passed where
        // the other exercise screens pass the next exercise's name.
        exercise(R.string.z49, R.string.Desc_z49, "z49.gif", "P7nsub4t6AE", 0, 40);
        // null takes the place of the following get-ready screen for the same reason, which is why
        // only P15 is imported.
        chain(P15.class, null, C7ActN2.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases7Nivel2(this);
    }
}
