/*
 * Fills the ClsM hooks with literals for z56, the P12/P13 pair and home C1ActM6, and info()
 * creates a DC1ActM6.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.C1ActM6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.DC1ActM6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 12 of Cls.Cls1.M6 (z56, 40 s), generated from the chain data.
 */
public class M12 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_01, R.id.ejer12, 0);
        // z38 is row 13 of C1ActM6. The neighbour titles are literals, so the z numbers may go
        // down as well as up.
        exercise(R.string.z56, R.string.Desc_z56, "z56.gif", "PefclAK8zFk", R.string.z38, 40);
        chain(P12.class, P13.class, C1ActM6.class);
    }

    @Override
    protected void info() {
        new DC1ActM6(this);
    }
}
