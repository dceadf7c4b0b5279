/*
 * Supplies ClsM with step 6 of Cls10 through data(), and builds DialogInfoClases10NoEquip from
 * info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.Cl10Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.DialogInfoClases10NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 6 of Cls.Cls10 (z32, 40 s), generated from the chain data.
 */
public class M6 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_10, R.id.ejer6, 11);
        // z34 is the seventh row, after z32. P6 shows the same z32 but names z22, the row before,
        // in this slot.
        exercise(R.string.z32, R.string.Desc_z32, "z32.gif", "PCZJbQdYpsI", R.string.z34, 40);
        chain(P6.class, P7.class, Cl10Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases10NoEquip(this);
    }
}
