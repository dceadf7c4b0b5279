/*
 * Feeds ClsM exercise screen twelve of Cls1 mode 3, the z77 step, with neighbours P12 and P13.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.C1ActM3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.DC1ActM3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 12 of Cls.Cls1.M3 (z77, 40 s), generated from the chain data.
 */
public class M12 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_01, R.id.ejer12, 0);
        // z78 is row thirteen of C1ActM3, the exercise after z77 at row twelve.
        exercise(R.string.z77, R.string.Desc_z77, "z77.gif", "1uZfCPPS5Hk", R.string.z78, 40);
        // The order is before, after, home, and P13's chain points back here with M12 first.
        chain(P12.class, P13.class, C1ActM3.class);
    }

    @Override
    protected void info() {
        new DC1ActM3(this);
    }
}
