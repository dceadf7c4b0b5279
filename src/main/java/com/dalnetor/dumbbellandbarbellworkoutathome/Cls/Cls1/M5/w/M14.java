/*
 * Fills the ClsM hooks with literals for z52, the P14/P15 pair and home C1ActM5, and info()
 * creates a DC1ActM5.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.C1ActM5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.DC1ActM5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 14 of Cls.Cls1.M5 (z52, 40 s), generated from the chain data.
 */
public class M14 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_01, R.id.ejer14, 0);
        // z53 is the exercise P15 passes first, and P15 hands z52 back in its fifth slot.
        exercise(R.string.z52, R.string.Desc_z52, "z52.gif", "E0H8ps7zvb8", R.string.z53, 40);
        chain(P14.class, P15.class, C1ActM5.class);
    }

    /**
     * The DC1ActM5 reference is discarded, so only its construction acts on this screen.
     */
    @Override
    protected void info() {
        new DC1ActM5(this);
    }
}
