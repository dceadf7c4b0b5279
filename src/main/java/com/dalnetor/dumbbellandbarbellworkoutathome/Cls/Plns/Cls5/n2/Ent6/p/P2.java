/*
 * Configures the second Ent6 step, which sits between M1 and M2. data() gives ClsP its screen,
 * exercise and chain values, and info() opens the Ent6 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.C5N2E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.DialogInfoClases5Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 2 of Cls.Plns.Cls5.n2.Ent6 (z02, 40 s), generated from the chain data.
 */
public class P2 extends ClsP {

    @Override
    protected void data() {
        // ejer2 follows the step number, and the 0 matches every other Ent6 screen.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer2, 0);
        // Shows z02 for 40 seconds. z01 is the exercise of M1, the screen just before this one,
        // and M1 in turn names z02 as the exercise that follows.
        exercise(R.string.z02, R.string.Desc_z02, "z02.gif", "sNKyT22Drak", R.string.z01, 40);
        // M1 is the neighbour before this screen and M2 the one after it.
        chain(M1.class, M2.class, C5N2E6.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel2Entreno6(this);
    }
}
