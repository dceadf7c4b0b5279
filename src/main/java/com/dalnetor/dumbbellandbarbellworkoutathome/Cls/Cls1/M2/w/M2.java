/*
 * Feeds ClsM exercise screen two of Cls1 mode 2 and opens DC1ActM2 from info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.C1ActM2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.DC1ActM2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 2 of Cls.Cls1.M2 (z34, 40 s), generated from the chain data.
 */
public class M2 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_01, R.id.ejer2, 0);
        // z56 is named because it is row three of C1ActM2, right after z34 at row two.
        exercise(R.string.z34, R.string.Desc_z34, "z34.gif", "3HQdnyGzHEU", R.string.z56, 40);
        // P2 leads into this screen and P3 follows, which matches P2's own chain of M1 then M2.
        chain(P2.class, P3.class, C1ActM2.class);
    }

    @Override
    protected void info() {
        new DC1ActM2(this);
    }
}
