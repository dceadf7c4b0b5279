/*
 * Feeds ClsP the get-ready data for the sixth exercise of Cls1 mode 2, placed between M5 and M6.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.C1ActM2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.DC1ActM2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 6 of Cls.Cls1.M2 (z100, 40 s), generated from the chain data.
 */
public class P6 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_01, R.id.ejer6, 0);
        // z86 is row five of C1ActM2, the exercise before z100 at row six. M6 passes the same
        // values except that it names z101 instead.
        exercise(R.string.z100, R.string.Desc_z100, "z100.gif", "", R.string.z86, 40);
        // M5 precedes and M6 follows, mirroring M5's own chain of P5 then P6.
        chain(M5.class, M6.class, C1ActM2.class);
    }

    @Override
    protected void info() {
        new DC1ActM2(this);
    }
}
