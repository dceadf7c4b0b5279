/*
 * Fills the ClsM hooks with literals for z41, the P8/P9 pair and home C1ActM5, and info() creates
 * a DC1ActM5.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.C1ActM5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.DC1ActM5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 8 of Cls.Cls1.M5 (z41, 40 s), generated from the chain data.
 */
public class M8 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_01, R.id.ejer8, 0);
        // z42 here is what P9 passes first, and P9 names z41 in its fifth slot.
        exercise(R.string.z41, R.string.Desc_z41, "z41.gif", "dfI5p6mjDFo", R.string.z42, 40);
        chain(P8.class, P9.class, C1ActM5.class);
    }

    /**
     * The DC1ActM5 object is not kept, so any effect on this screen comes from its construction.
     */
    @Override
    protected void info() {
        new DC1ActM5(this);
    }
}
