/*
 * Supplies ClsM with the z70 values and home C1ActM4. Unlike the other screens here, it passes 0
 * for the following title and null for the second chain class, and it imports only P15.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.C1ActM4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.DC1ActM4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 15 of Cls.Cls1.M4 (z70, 40 s), generated from the chain data.
 */
public class M15 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_01, R.id.ejer15, 0);
        exercise(R.string.z70, R.string.Desc_z70, "z70.gif", "loYlX3awwt0", 0, 40);
        chain(P15.class, null, C1ActM4.class);
    }

    /**
     * The DC1ActM4 reference is not kept, so any effect on this screen comes from its
     * construction.
     */
    @Override
    protected void info() {
        new DC1ActM4(this);
    }
}
