/*
 * Supplies ClsP with the data for the get-ready screen of z15, the sixth row of Cl17Act, and opens
 * the Cls17 info dialog from info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls17.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls17.Cl17Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls17.DialogInfoClases17NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls17.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls17.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 6 of Cls.Cls17 (z15, 25 s), generated from the chain data.
 */
public class P6 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_17, R.id.ejer6, 8);
        exercise(R.string.z15, R.string.Desc_z15, "z15.gif", "SzlE8B9SV6U", R.string.z88, 25);
        // A P screen lists the M screen before its own number first and the M screen of its own
        // number second. That is the mirror image of an M screen, which lists P of its own number
        // and then the next one.
        chain(M5.class, M6.class, Cl17Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases17NoEquip(this);
    }
}
