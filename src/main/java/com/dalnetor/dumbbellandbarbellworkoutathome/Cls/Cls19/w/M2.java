/*
 * Feeds ClsM the data for the Cls19 exercise screen of row 2 and builds the Cls19 info dialog from
 * info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls19.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls19.Cl19Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls19.DialogInfoClases19NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls19.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls19.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 2 of Cls.Cls19 (z15, 20 s), generated from the chain data.
 */
public class M2 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_19, R.id.ejer2, 9);
        // The next-row name is z15 because all Cls19 rows repeat z15. The 20 matches the rows, and
        // the chain brackets this screen with P2 and P3.
        exercise(R.string.z15, R.string.Desc_z15, "z15.gif", "SzlE8B9SV6U", R.string.z15, 20);
        chain(P2.class, P3.class, Cl19Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases19NoEquip(this);
    }
}
