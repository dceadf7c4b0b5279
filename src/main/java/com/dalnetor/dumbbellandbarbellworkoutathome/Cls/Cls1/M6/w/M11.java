/*
 * Fills the ClsM hooks with literals for z93, the P11/P12 pair and home C1ActM6, and info()
 * creates a DC1ActM6.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.C1ActM6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.DC1ActM6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 11 of Cls.Cls1.M6 (z93, 40 s), generated from the chain data.
 */
public class M11 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_01, R.id.ejer11, 0);
        // z56 is what M12 passes first and is row 12 of C1ActM6, even though z56 is numbered below
        // z93.
        exercise(R.string.z93, R.string.Desc_z93, "z93.gif", "Q2eWSg5oHZw", R.string.z56, 40);
        chain(P11.class, P12.class, C1ActM6.class);
    }

    @Override
    protected void info() {
        new DC1ActM6(this);
    }
}
