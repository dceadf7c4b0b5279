/*
 * Fills ClsP's data() and info() hooks for get-ready screen 10 of level 3. The dialog is
 * DialogInfoClases7Nivel3.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.C7ActN3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.DialogInfoClases7Nivel3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 10 of Cls.Plns.Cls7.n3 (z63, 50 s), generated from the chain data.
 */
public class P10 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_07, R.id.ejer10, 0);
        // R.string.z88 is row 9 of C7ActN3, the exercise before z63. 50 matches the level 3 row
        // and dialog seconds.
        exercise(R.string.z63, R.string.Desc_z63, "z63.gif", "W-whbDygCLM", R.string.z88, 50);
        // Passes M9 and M10, the exercise screens numbered one below 10 and equal to 10, then home
        // C7ActN3.
        chain(M9.class, M10.class, C7ActN3.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases7Nivel3(this);
    }
}
