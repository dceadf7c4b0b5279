/*
 * Supplies ClsP with the data for the Cls2 get-ready screen of z45, the seventh row of Cl2Act, and
 * opens the Cls2 info dialog from info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.P;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.Cl2Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.DialogInfoClases2NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 7 of Cls.Cls2 (z45, 40 s), generated from the chain data.
 */
public class P7 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_02, R.id.ejer7, 0);
        // z43 is row 6, the row before z45. The chain M6 then M7 wraps this screen between the
        // exercise before it and its own.
        exercise(R.string.z45, R.string.Desc_z45, "z45.gif", "Gd_n6VHpwJQ", R.string.z43, 40);
        chain(M6.class, M7.class, Cl2Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases2NoEquip(this);
    }
}
