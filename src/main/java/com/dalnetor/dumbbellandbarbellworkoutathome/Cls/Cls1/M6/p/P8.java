/*
 * Fills the ClsP hooks with literals for z88, the M7/M8 pair and home C1ActM6, and info() creates
 * a DC1ActM6.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.C1ActM6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.DC1ActM6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 8 of Cls.Cls1.M6 (z88, 40 s), generated from the chain data.
 */
public class P8 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_01, R.id.ejer8, 0);
        // z59 is row 7 of C1ActM6, the one before z88 in row 8.
        exercise(R.string.z88, R.string.Desc_z88, "z88.gif", "rOk4p4_Rjdc", R.string.z59, 40);
        chain(M7.class, M8.class, C1ActM6.class);
    }

    /**
     * The DC1ActM6 object is not stored, so its effect on this screen comes from construction
     * alone.
     */
    @Override
    protected void info() {
        new DC1ActM6(this);
    }
}
