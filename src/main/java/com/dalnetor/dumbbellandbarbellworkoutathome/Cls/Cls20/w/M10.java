/*
 * Sets up step 10 of Cls20 for exercise z42 on the ClsM base, with the Cls20 info dialog behind
 * info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.Cl20Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.DialogInfoClases20NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 10 of Cls.Cls20 (z42, 40 s), generated from the chain data.
 */
public class M10 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_20, R.id.ejer10, 0);
        // R.string.z43 names the next row of Cl20Act, the same exercise P11 shows as its title.
        // M10 and P11 therefore change together if the rows move.
        exercise(R.string.z42, R.string.Desc_z42, "z42.gif", "KM56YRZ-RJ8", R.string.z43, 40);
        chain(P10.class, P11.class, Cl20Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases20NoEquip(this);
    }
}
