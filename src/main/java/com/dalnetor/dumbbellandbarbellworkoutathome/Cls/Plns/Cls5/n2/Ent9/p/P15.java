/*
 * Fills the ClsP screen for z64 in training Ent9 of level 2, with view id ejer10, z64's tenth
 * place in the dialog list. info() builds that training's info dialog with this activity as
 * context.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent9.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent9.C5N2E9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent9.DialogInfoClases5Nivel2Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent9.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent9.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 15 of Cls.Plns.Cls5.n2.Ent9 (z64, 50 s), generated from the chain data.
 */
public class P15 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer10, 11);
        // z32, passed after the 11-character string, is the entry just before z64 in the dialog
        // list; the time passed is 50.
        exercise(R.string.z64, R.string.Desc_z64, "z64.gif", "kJTcAzsC1Go", R.string.z32, 50);
        // M9 names P15 second in its own chain call, so M9 and P15 point at each other.
        chain(M9.class, M15.class, C5N2E9.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel2Entreno9(this);
    }
}
