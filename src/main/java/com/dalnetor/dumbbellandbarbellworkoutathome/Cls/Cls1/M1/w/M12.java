/*
 * Passes ClsM the data of row 12 of C1ActM1 (z55): layout, image, R.id.ejer12, title, description,
 * GIF, string and 40.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.C1ActM1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.DC1ActM1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 12 of Cls.Cls1.M1 (z55, 40 s), generated from the chain data.
 */
public class M12 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_01, R.id.ejer12, 0);
        // R.string.z56 is the title of row 13, the row after z55 in C1ActM1's list.
        exercise(R.string.z55, R.string.Desc_z55, "z55.gif", "yadSyxuu0DA", R.string.z56, 40);
        // The chain names P12 and P13, numbers 12 and 13, and ends with C1ActM1.
        chain(P12.class, P13.class, C1ActM1.class);
    }

    @Override
    protected void info() {
        new DC1ActM1(this);
    }
}
