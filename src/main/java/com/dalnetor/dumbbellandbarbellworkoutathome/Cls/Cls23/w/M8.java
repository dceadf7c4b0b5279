/*
 * Configures the eighth Cls23 exercise step for ClsM, using the class's shared layout and image.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.Cl23Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.DialogInfoClases23NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 8 of Cls.Cls23 (z86, 50 s), generated from the chain data.
 */
public class M8 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_23, R.id.ejer8, 0);
        // z86, then z88, mirror rows 8 and 9 of Cl23Act, and P8 passes the same z86 with z52, the
        // row before; get-ready and exercise screens of one index differ only in that argument.
        exercise(R.string.z86, R.string.Desc_z86, "z86.gif", "ZcEpO65_OdU", R.string.z88, 50);
        chain(P8.class, P9.class, Cl23Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases23NoEquip(this);
    }
}
