/*
 * Supplies ClsM with the second Cls24 exercise step and the Cls24 no-equipment dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.Cl24Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.DialogInfoClases24NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 2 of Cls.Cls24 (z40, 50 s), generated from the chain data.
 */
public class M2 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_24, R.id.ejer2, 0);
        // z49 is row 3 of Cl24Act; the same z49, with the same gif and code string, is row 6 of
        // Cl23Act, so one exercise can sit at different positions in different classes.
        exercise(R.string.z40, R.string.Desc_z40, "z40.gif", "Mg-fZKe2OuA", R.string.z49, 50);
        chain(P2.class, P3.class, Cl24Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases24NoEquip(this);
    }
}
