/*
 * Supplies ClsM with step 4 of Cls1.M7 through data(), and builds a DC1ActM7 dialog from info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.C1ActM7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.DC1ActM7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 4 of Cls.Cls1.M7 (z11, 40 s), generated from the chain data.
 */
public class M4 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_01, R.id.ejer4, 0);
        // Here z15, the fifth row, is named as the exercise that follows. P4 shows the same z11
        // and instead names z08, the row before it.
        exercise(R.string.z11, R.string.Desc_z11, "z11.gif", "FgA3zq0ygXE", R.string.z15, 40);
        chain(P4.class, P5.class, C1ActM7.class);
    }

    @Override
    protected void info() {
        new DC1ActM7(this);
    }
}
