/*
 * Supplies ClsM with the z45 values, the P12/P13 pair and home C1ActM4, and builds a DC1ActM4 in
 * info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.C1ActM4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.DC1ActM4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 12 of Cls.Cls1.M4 (z45, 40 s), generated from the chain data.
 */
public class M12 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_01, R.id.ejer12, 0);
        // z46 here equals the exercise that P13 passes first, and P13 passes z45 back in its fifth
        // slot, so renaming either one means editing the other.
        exercise(R.string.z45, R.string.Desc_z45, "z45.gif", "Gd_n6VHpwJQ", R.string.z46, 40);
        chain(P12.class, P13.class, C1ActM4.class);
    }

    @Override
    protected void info() {
        new DC1ActM4(this);
    }
}
