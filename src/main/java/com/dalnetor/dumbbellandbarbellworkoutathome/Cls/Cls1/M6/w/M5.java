/*
 * Fills the two hooks of ClsM for one step of the Cls1.M6 sequence: data() gives the layout,
 * image, view ID, exercise strings, 40 seconds and the neighbouring classes, and info() builds
 * DC1ActM6 with this screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.C1ActM6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.DC1ActM6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 5 of Cls.Cls1.M6 (z22, 40 s), generated from the chain data.
 */
public class M5 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_01, R.id.ejer5, 0);
        // R.string.z34, the fifth argument, is the exercise that M6 in this package shows, so it
        // has to follow the step after this one.
        exercise(R.string.z22, R.string.Desc_z22, "z22.gif", "8DfxDglAL5Y", R.string.z34, 40);
        chain(P5.class, P6.class, C1ActM6.class);
    }

    @Override
    protected void info() {
        new DC1ActM6(this);
    }
}
