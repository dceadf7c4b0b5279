/*
 * Passes ClsM the data of row 14 of C1ActM1 (z59): layout, image, R.id.ejer14, title, description,
 * GIF, string and 40.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.C1ActM1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.DC1ActM1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 14 of Cls.Cls1.M1 (z59, 40 s), generated from the chain data.
 */
public class M14 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_01, R.id.ejer14, 0);
        // R.string.z75 is the title of row 15, the last row and the one after z59 in C1ActM1.
        exercise(R.string.z59, R.string.Desc_z59, "z59.gif", "diViHOkOZyg", R.string.z75, 40);
        // The chain names P14 and P15, numbers 14 and 15, and ends with C1ActM1.
        chain(P14.class, P15.class, C1ActM1.class);
    }

    @Override
    protected void info() {
        new DC1ActM1(this);
    }
}
