/*
 * Feeds ClsP the get-ready data for the second exercise of Cls1 mode 2, placed between M1 and M2.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.C1ActM2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.DC1ActM2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 2 of Cls.Cls1.M2 (z34, 40 s), generated from the chain data.
 */
public class P2 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_01, R.id.ejer2, 0);
        // On get-ready screens the fifth value is the preceding exercise. Here z34 is row two of
        // C1ActM2 and z18 is row one.
        exercise(R.string.z34, R.string.Desc_z34, "z34.gif", "3HQdnyGzHEU", R.string.z18, 40);
        // M1 comes before and M2 after, so the order runs M1, P2, M2.
        chain(M1.class, M2.class, C1ActM2.class);
    }

    @Override
    protected void info() {
        new DC1ActM2(this);
    }
}
