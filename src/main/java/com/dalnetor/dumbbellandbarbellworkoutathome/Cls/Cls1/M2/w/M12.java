/*
 * Feeds ClsM exercise screen twelve of Cls1 mode 2, the z44 step, with neighbours P12 and P13 and
 * the DC1ActM2 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.C1ActM2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.DC1ActM2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 12 of Cls.Cls1.M2 (z44, 40 s), generated from the chain data.
 */
public class M12 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_01, R.id.ejer12, 0);
        // z48 follows z44 in C1ActM2 at rows twelve and thirteen, and ejer12 matches the class
        // number.
        exercise(R.string.z44, R.string.Desc_z44, "z44.gif", "47MsLuknI1w", R.string.z48, 40);
        // P12 comes before and P13 after, and C1ActM2 is passed last as the mode home.
        chain(P12.class, P13.class, C1ActM2.class);
    }

    @Override
    protected void info() {
        new DC1ActM2(this);
    }
}
