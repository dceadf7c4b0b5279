/*
 * Builds get-ready screen eleven from fixed data: ejer11 and 0 go to screen, row 11 of C5N2E15 to
 * exercise, and M10, M11 and the summary to chain.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.C5N2E15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.DialogInfoClases5Nivel2Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 11 of Cls.Plns.Cls5.n2.Ent15 (z74, 40 s), generated from the chain data.
 */
public class P11 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer11, 0);
        // Row 11 is z74, and row 10, shown by M10, is z65; M10's chain names P11 back.
        exercise(R.string.z74, R.string.Desc_z74, "z74.gif", "RbeZLKiAk50", R.string.z65, 40);
        chain(M10.class, M11.class, C5N2E15.class);
    }

    @Override
    protected void info() {
        // info() creates this training's dialog from this Context.
        new DialogInfoClases5Nivel2Entreno15(this);
    }
}
