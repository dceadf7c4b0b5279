/*
 * Feeds ClsP the get-ready data for the tenth exercise of Cls1 mode 3, between M9 and M10, with
 * DC1ActM3 as its info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.C1ActM3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.DC1ActM3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 10 of Cls.Cls1.M3 (z15, 40 s), generated from the chain data.
 */
public class P10 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_01, R.id.ejer10, 0);
        // z14 is row nine of C1ActM3, the exercise before z15 at row ten. M10 names z76 instead,
        // the exercise after it.
        exercise(R.string.z15, R.string.Desc_z15, "z15.gif", "SzlE8B9SV6U", R.string.z14, 40);
        // M9 comes before, M10 after, and C1ActM3 is the home.
        chain(M9.class, M10.class, C1ActM3.class);
    }

    @Override
    protected void info() {
        new DC1ActM3(this);
    }
}
