/*
 * Hands ClsP the settings of step 4 in Cls1.M7's p package, with its neighbouring exercise
 * classes, and builds DC1ActM7 from info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.C1ActM7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.DC1ActM7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 4 of Cls.Cls1.M7 (z11, 40 s), generated from the chain data.
 */
public class P4 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_01, R.id.ejer4, 0);
        // Unlike the M screens, the fifth argument here names the row before this exercise. z11 is
        // C1ActM7's fourth row and z08 its third.
        exercise(R.string.z11, R.string.Desc_z11, "z11.gif", "FgA3zq0ygXE", R.string.z08, 40);
        // M3 and M4 are the exercise screens on either side of this step. M4 also shows z11.
        chain(M3.class, M4.class, C1ActM7.class);
    }

    @Override
    protected void info() {
        new DC1ActM7(this);
    }
}
