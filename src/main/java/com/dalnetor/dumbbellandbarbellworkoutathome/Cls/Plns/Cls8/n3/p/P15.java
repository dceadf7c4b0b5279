/*
 * Passes ClsP the get-ready data for exercise z63 with a 40-second count on view R.id.ejer10, and
 * hands M9, M15 and C8ActN3 to chain().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.C8ActN3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.DialogInfoClases8Nivel3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 15 of Cls.Plns.Cls8.n3 (z63, 40 s), generated from the chain data.
 */
public class P15 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_07, R.id.ejer10, 0);
        // The exercise, GIF name and text key match C8ActN3's last row, and the fifth argument,
        // R.string.z88, is the row before it.
        exercise(R.string.z63, R.string.Desc_z63, "z63.gif", "W-whbDygCLM", R.string.z88, 40);
        chain(M9.class, M15.class, C8ActN3.class);
    }

    @Override
    protected void info() {
        // info() opens the level 3 dialog with this activity as its Context and keeps no reference
        // to it.
        new DialogInfoClases8Nivel3(this);
    }
}
