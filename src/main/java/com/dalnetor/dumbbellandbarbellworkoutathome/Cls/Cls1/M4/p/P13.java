/*
 * Fills the ClsP hooks with literals: data() passes the screen resources, the z46 entries and the
 * neighbouring classes, and info() creates a DC1ActM4 for this screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.C1ActM4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.DC1ActM4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 13 of Cls.Cls1.M4 (z46, 40 s), generated from the chain data.
 */
public class P13 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_01, R.id.ejer13, 0);
        // z45 is the exercise that M12 passes first, and M12 puts z46 in its fifth slot, so the
        // two files have to change together.
        exercise(R.string.z46, R.string.Desc_z46, "z46.gif", "udBYUk9Hyro", R.string.z45, 40);
        chain(M12.class, M13.class, C1ActM4.class);
    }

    @Override
    protected void info() {
        new DC1ActM4(this);
    }
}
