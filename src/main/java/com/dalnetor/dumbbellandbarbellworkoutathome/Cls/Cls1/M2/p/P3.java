/*
 * Feeds ClsP the get-ready data for the third exercise of Cls1 mode 2, between M2 and M3, with
 * DC1ActM2 as its info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.C1ActM2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.DC1ActM2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 3 of Cls.Cls1.M2 (z56, 40 s), generated from the chain data.
 */
public class P3 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_01, R.id.ejer3, 0);
        // z34 is passed as the exercise before z56. z34 is row two of C1ActM2 and z56 is row
        // three.
        exercise(R.string.z56, R.string.Desc_z56, "z56.gif", "PefclAK8zFk", R.string.z34, 40);
        // M2 runs before this screen and M3 after it.
        chain(M2.class, M3.class, C1ActM2.class);
    }

    @Override
    protected void info() {
        new DC1ActM2(this);
    }
}
