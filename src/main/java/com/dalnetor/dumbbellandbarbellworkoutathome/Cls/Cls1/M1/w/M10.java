/*
 * Passes ClsM the data of row 10 of C1ActM1 (z50): layout, image, R.id.ejer10, title, description,
 * GIF, string and 40.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.C1ActM1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.DC1ActM1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 10 of Cls.Cls1.M1 (z50, 40 s), generated from the chain data.
 */
public class M10 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_01, R.id.ejer10, 0);
        // The fifth argument, R.string.z80, is the title of row 11, the row after z50 in C1ActM1.
        exercise(R.string.z50, R.string.Desc_z50, "z50.gif", "ZCYXlIwMCVw", R.string.z80, 40);
        // The first two classes carry this screen's number and the next (10 and 11), with the home
        // C1ActM1 last.
        chain(P10.class, P11.class, C1ActM1.class);
    }

    @Override
    protected void info() {
        new DC1ActM1(this);
    }
}
