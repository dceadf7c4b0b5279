/*
 * Gives ClsM the tenth Cls24 exercise step: z80 with its description, gif and 50, then P10, P11
 * and Cl24Act.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.Cl24Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.DialogInfoClases24NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 10 of Cls.Cls24 (z80, 50 s), generated from the chain data.
 */
public class M10 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_24, R.id.ejer10, 0);
        // z88 is row 11 of Cl24Act and the exercise of M11, so it names the next step; it is also
        // row 9 of Cl23Act, with the same gif and code string.
        exercise(R.string.z80, R.string.Desc_z80, "z80.gif", "ua4CCDebjy0", R.string.z88, 50);
        chain(P10.class, P11.class, Cl24Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases24NoEquip(this);
    }
}
