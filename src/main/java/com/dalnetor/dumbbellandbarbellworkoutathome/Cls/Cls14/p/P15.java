/*
 * Configures a Cls14 ClsP screen: data() gives the layout, image and view id, then the z78 texts,
 * GIF and a seconds figure, then the M screens around it, and info() opens the Cls14 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls14.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls14.Cl14Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls14.DialogInfoClases14NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls14.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls14.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 15 of Cls.Cls14 (z78, 10 s), generated from the chain data.
 */
public class P15 extends ClsP {

    @Override
    protected void data() {
        // View id ejer8 matches the eighth and last row of Cl14Act, and exercise() gets 10 seconds
        // here, where the Cls14 M screens pass 20.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_14, R.id.ejer8, 9);
        exercise(R.string.z78, R.string.Desc_z78, "z78.gif", "P4JLDGwpY1w", R.string.z78, 10);
        chain(M7.class, M15.class, Cl14Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases14NoEquip(this);
    }
}
