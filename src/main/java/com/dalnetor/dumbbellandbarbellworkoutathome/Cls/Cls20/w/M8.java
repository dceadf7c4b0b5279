/*
 * Sets up step 8 of Cls20 for exercise z40 through the inherited setters, and info() opens the
 * Cls20 info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.Cl20Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.DialogInfoClases20NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 8 of Cls.Cls20 (z40, 40 s), generated from the chain data.
 */
public class M8 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_20, R.id.ejer8, 0);
        // The title z40, the gif z40.gif and the key string equal the eighth Cl20Act row, and
        // R.string.z41 is the ninth. 40 is the value every Cls20 row and step passes.
        exercise(R.string.z40, R.string.Desc_z40, "z40.gif", "Mg-fZKe2OuA", R.string.z41, 40);
        chain(P8.class, P9.class, Cl20Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases20NoEquip(this);
    }
}
