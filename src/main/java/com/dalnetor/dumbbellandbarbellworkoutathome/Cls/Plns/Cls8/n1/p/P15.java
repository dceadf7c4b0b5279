/*
 * Passes ClsP the get-ready data for exercise z63 with a 60-second count on view R.id.ejer10, and
 * hands M9, M15 and C8ActN1 to chain().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.C8ActN1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.DialogInfoClases8Nivel1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 15 of Cls.Plns.Cls8.n1 (z63, 60 s), generated from the chain data.
 */
public class P15 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_07, R.id.ejer10, 0);
        // The exercise, GIF name and text key match the tenth row of C8ActN1, while the fifth
        // argument, R.string.z88, is that list's ninth row.
        exercise(R.string.z63, R.string.Desc_z63, "z63.gif", "W-whbDygCLM", R.string.z88, 60);
        chain(M9.class, M15.class, C8ActN1.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases8Nivel1(this);
    }
}
