/*
 * Fills the ClsP screen for z38, the fifth row of C5N3E1, using view id ejer5 and 35 seconds.
 * info() builds the Ent1 dialog with this activity as context.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.C5N3E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.DialogInfoClases5Nivel3Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 5 of Cls.Plns.Cls5.n3.Ent1 (z38, 35 s), generated from the chain data.
 */
public class P5 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer5, 0);
        // z01 is one row above z38. M4 names P5 second and P5 names M4 first, and the overview
        // C5N3E1 closes the chain.
        exercise(R.string.z38, R.string.Desc_z38, "z38.gif", "8XToAM3I8YE", R.string.z01, 35);
        chain(M4.class, M5.class, C5N3E1.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel3Entreno1(this);
    }
}
