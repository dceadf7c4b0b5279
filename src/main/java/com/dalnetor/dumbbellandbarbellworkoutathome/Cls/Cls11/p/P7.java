/*
 * Hands ClsP the settings of step 7 in Cls11's p package, and builds DialogInfoClases11NoEquip
 * from info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.Cl11Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.DialogInfoClases11NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 7 of Cls.Cls11 (z15, 40 s), generated from the chain data.
 */
public class P7 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_11, R.id.ejer7, 0);
        // z15 is the seventh row of Cl11Act and z11, named here, is the sixth. Moving either row
        // means editing this call.
        exercise(R.string.z15, R.string.Desc_z15, "z15.gif", "SzlE8B9SV6U", R.string.z11, 40);
        chain(M6.class, M7.class, Cl11Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases11NoEquip(this);
    }
}
