/*
 * Provides one Cls8 n3 exercise screen's data. data() gives the ClsM helpers view id ejer6, z38
 * with 50, and the chain P6, P7, C8ActN3. info() opens the level's info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.C8ActN3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.DialogInfoClases8Nivel3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 6 of Cls.Plns.Cls8.n3 (z38, 50 s), generated from the chain data.
 */
public class M6 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_07, R.id.ejer6, 0);
        // z78 is the fifth argument here. P6 passes z23 for the same z38, and 40 instead of 50.
        exercise(R.string.z38, R.string.Desc_z38, "z38.gif", "8XToAM3I8YE", R.string.z78, 50);
        // P6 lists M6 as its second chain argument, and this call lists P6 first, so the two
        // screens point at each other.
        chain(P6.class, P7.class, C8ActN3.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases8Nivel3(this);
    }
}
