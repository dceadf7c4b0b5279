/*
 * Passes ClsM the data of row 4 of C1ActM1 (z18): layout, image, R.id.ejer4, title, description,
 * GIF, string and 40.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.C1ActM1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.DC1ActM1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 4 of Cls.Cls1.M1 (z18, 40 s), generated from the chain data.
 */
public class M4 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_01, R.id.ejer4, 0);
        // R.string.z21 is the title of row 5, the row after z18 in C1ActM1's list.
        exercise(R.string.z18, R.string.Desc_z18, "z18.gif", "2lynchmmi9k", R.string.z21, 40);
        // The chain names P4 and P5, numbers 4 and 5, and ends with C1ActM1.
        chain(P4.class, P5.class, C1ActM1.class);
    }

    @Override
    protected void info() {
        new DC1ActM1(this);
    }
}
