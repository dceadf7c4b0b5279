/*
 * Passes ClsP the get-ready data for exercise z63, 50 seconds on view R.id.ejer10, and hands M9,
 * M15 and C8ActN2 to chain().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n2.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n2.C8ActN2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n2.DialogInfoClases8Nivel2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n2.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n2.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 15 of Cls.Plns.Cls8.n2 (z63, 50 s), generated from the chain data.
 */
public class P15 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_07, R.id.ejer10, 0);
        // The fifth argument, R.string.z88, is the exercise M9 passes first, and M9 names this P15
        // second in its chain() call.
        exercise(R.string.z63, R.string.Desc_z63, "z63.gif", "W-whbDygCLM", R.string.z88, 50);
        chain(M9.class, M15.class, C8ActN2.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases8Nivel2(this);
    }
}
