/*
 * Passes ClsM the data of row 3 of C1ActM1 (z17): layout, image, R.id.ejer3, title, description,
 * GIF, string and 40.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.C1ActM1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.DC1ActM1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 3 of Cls.Cls1.M1 (z17, 40 s), generated from the chain data.
 */
public class M3 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_01, R.id.ejer3, 0);
        // R.string.z18 is the title of row 4, the row after z17 in C1ActM1's list.
        exercise(R.string.z17, R.string.Desc_z17, "z17.gif", "mDIeogZ8SYQ", R.string.z18, 40);
        // The chain names P3 and P4, numbers 3 and 4, and ends with C1ActM1.
        chain(P3.class, P4.class, C1ActM1.class);
    }

    @Override
    protected void info() {
        new DC1ActM1(this);
    }
}
