/*
 * Supplies the fixed data for one Cls8 n3 screen. data() passes the ClsP helpers a layout, a
 * drawable, view id ejer6, the z38 resources with the value 40, and the chain M5, M6, C8ActN3.
 * info() opens the level's info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.C8ActN3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.DialogInfoClases8Nivel3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 6 of Cls.Plns.Cls8.n3 (z38, 40 s), generated from the chain data.
 */
public class P6 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_07, R.id.ejer6, 0);
        // The fifth argument here is z23. M6, the exercise screen for the same z38, passes z78 and
        // 50 instead.
        exercise(R.string.z38, R.string.Desc_z38, "z38.gif", "8XToAM3I8YE", R.string.z23, 40);
        chain(M5.class, M6.class, C8ActN3.class);
    }

    @Override
    protected void info() {
        // The dialog gets this screen as its Context and is not stored, so each call builds a new
        // one.
        new DialogInfoClases8Nivel3(this);
    }
}
