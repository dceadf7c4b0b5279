/*
 * Feeds ClsM exercise screen three of Cls1 mode 3, the z06 step, with DC1ActM3 for info.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.C1ActM3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.DC1ActM3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 3 of Cls.Cls1.M3 (z06, 40 s), generated from the chain data.
 */
public class M3 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_01, R.id.ejer3, 0);
        // z08 follows z06 at row four of C1ActM3. The list has no z07, so the next name comes from
        // the list, not from the numbering.
        exercise(R.string.z06, R.string.Desc_z06, "z06.gif", "setxD5B4_Sk", R.string.z08, 40);
        // P3 comes before and P4 after.
        chain(P3.class, P4.class, C1ActM3.class);
    }

    @Override
    protected void info() {
        new DC1ActM3(this);
    }
}
