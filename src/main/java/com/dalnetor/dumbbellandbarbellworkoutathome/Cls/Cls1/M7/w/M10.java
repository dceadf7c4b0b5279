/*
 * Supplies ClsM with step 10 of Cls1.M7, showing z34 for 40 seconds, and builds DC1ActM7 from
 * info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.C1ActM7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.DC1ActM7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 10 of Cls.Cls1.M7 (z34, 40 s), generated from the chain data.
 */
public class M10 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_01, R.id.ejer10, 0);
        // z37 follows z34 in C1ActM7's rows, as rows ten and eleven. M9 keeps the same link by
        // naming z34 after z28.
        exercise(R.string.z34, R.string.Desc_z34, "z34.gif", "3HQdnyGzHEU", R.string.z37, 40);
        chain(P10.class, P11.class, C1ActM7.class);
    }

    @Override
    protected void info() {
        new DC1ActM7(this);
    }
}
