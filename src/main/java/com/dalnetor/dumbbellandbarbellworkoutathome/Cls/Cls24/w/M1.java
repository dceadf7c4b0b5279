/*
 * Configures the first Cls24 exercise step for ClsM; Cl24Act's chain names it as the starting
 * screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.Cl24Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.DialogInfoClases24NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 1 of Cls.Cls24 (z37, 50 s), generated from the chain data.
 */
public class M1 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_24, R.id.ejer1, 0);
        exercise(R.string.z37, R.string.Desc_z37, "z37.gif", "rOmAC7jScvU", R.string.z40, 50);
        // M1 passes null where other M screens pass their own-index P class, and imports no P1; P2
        // comes next.
        chain(null, P2.class, Cl24Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases24NoEquip(this);
    }
}
