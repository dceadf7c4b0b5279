/*
 * Supplies ClsP with the data for the Cls19 get-ready screen of row 4, and creates the Cls19 info
 * dialog from info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls19.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls19.Cl19Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls19.DialogInfoClases19NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls19.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls19.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 4 of Cls.Cls19 (z15, 10 s), generated from the chain data.
 */
public class P4 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_19, R.id.ejer4, 9);
        // Both name arguments are z15, because every Cls19 row is z15. The count is 10 here, while
        // the M screens and rows use 20, and the chain runs M3 then M4.
        exercise(R.string.z15, R.string.Desc_z15, "z15.gif", "SzlE8B9SV6U", R.string.z15, 10);
        chain(M3.class, M4.class, Cl19Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases19NoEquip(this);
    }
}
