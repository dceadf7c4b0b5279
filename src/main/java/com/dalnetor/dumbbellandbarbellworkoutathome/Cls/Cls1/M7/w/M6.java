/*
 * Supplies ClsM with step 6 of Cls1.M7, showing z18 for 40 seconds, and builds DC1ActM7 from
 * info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.C1ActM7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.DC1ActM7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 6 of Cls.Cls1.M7 (z18, 40 s), generated from the chain data.
 */
public class M6 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_01, R.id.ejer6, 0);
        // z22 is the seventh row of C1ActM7 and the exercise that M7 in this package shows, so the
        // two must agree.
        exercise(R.string.z18, R.string.Desc_z18, "z18.gif", "2lynchmmi9k", R.string.z22, 40);
        chain(P6.class, P7.class, C1ActM7.class);
    }

    @Override
    protected void info() {
        new DC1ActM7(this);
    }
}
