/*
 * Feeds ClsP the get-ready data for the eighth exercise of Cls1 mode 2, placed between M7 and M8.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.C1ActM2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.DC1ActM2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 8 of Cls.Cls1.M2 (z08, 40 s), generated from the chain data.
 */
public class P8 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_01, R.id.ejer8, 0);
        // z101 is row seven, the exercise before z08 at row eight. M8 names z56 instead, the
        // exercise after it.
        exercise(R.string.z08, R.string.Desc_z08, "z08.gif", "OzBfHyk3uvc", R.string.z101, 40);
        // The order is the previous screen, the next screen, then the mode home.
        chain(M7.class, M8.class, C1ActM2.class);
    }

    @Override
    protected void info() {
        new DC1ActM2(this);
    }
}
