/*
 * Level 2 get-ready screen 8, configured through ClsP's two hooks.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.C7ActN2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.DialogInfoClases7Nivel2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 8 of Cls.Plns.Cls7.n2 (z93, 60 s), generated from the chain data.
 */
public class P8 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_07, R.id.ejer8, 0);
        // R.string.z78 is row 7 of C7ActN2, directly before z93 at row 8. 60 is this screen's
        // seconds value.
        exercise(R.string.z93, R.string.Desc_z93, "z93.gif", "Q2eWSg5oHZw", R.string.z78, 60);
        // Passes M7 and M8, numbered one below 8 and equal to 8, then the level 2 home C7ActN2.
        chain(M7.class, M8.class, C7ActN2.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases7Nivel2(this);
    }
}
