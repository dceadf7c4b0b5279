/*
 * Feeds ClsM exercise screen fourteen of Cls1 mode 2, which repeats z18 from row one of C1ActM2.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.C1ActM2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.DC1ActM2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 14 of Cls.Cls1.M2 (z18, 40 s), generated from the chain data.
 */
public class M14 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_01, R.id.ejer14, 0);
        // The values are the same as in M1, since rows fourteen and fifteen repeat rows one and
        // two (z18, then z34). Only the ejer14 marker and the chain differ.
        exercise(R.string.z18, R.string.Desc_z18, "z18.gif", "2lynchmmi9k", R.string.z34, 40);
        // P14 is the get-ready screen before this one and P15 the one after.
        chain(P14.class, P15.class, C1ActM2.class);
    }

    @Override
    protected void info() {
        new DC1ActM2(this);
    }
}
