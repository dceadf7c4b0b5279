/*
 * Prepares Ent5's 60-second get-ready pause before its fifth exercise, z38, using the plain layout
 * and Ent5's info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.Clase6Nivel2Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.DialogInfoClases6Nivel2Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 5 of Cls.Plns.Cls6.n2.Ent5 (z38, 60 s), generated from the chain data.
 */
public class P5 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer5, 0);
        // z01, row 4, is passed as the finished exercise. Ent3's P5 has the same z38/z01 pair with
        // 10 seconds.
        exercise(R.string.z38, R.string.Desc_z38, "z38.gif", "8XToAM3I8YE", R.string.z01, 60);
        // Neighbours M4 and M5, as k - 1 and k for k = 5.
        chain(M4.class, M5.class, Clase6Nivel2Entreno5.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel2Entreno5(this);
    }
}
