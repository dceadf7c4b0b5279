/*
 * Configures the eighth Ent7 get-ready step, between M7 and M8. It passes the screen, exercise and
 * neighbours to ClsP and opens the Ent7 info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent7.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent7.C5N2E7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent7.DialogInfoClases5Nivel2Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent7.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent7.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 8 of Cls.Plns.Cls5.n2.Ent7 (z74, 35 s), generated from the chain data.
 */
public class P8 extends ClsP {

    @Override
    protected void data() {
        // ejer8 matches the step number, and the 11 is the value every Ent7 screen passes.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer8, 11);
        // Shows z74 for 35 seconds, the same exercise M8 then runs for 40. z49 is the seventh row
        // of C5N2E7, the one before z74.
        exercise(R.string.z74, R.string.Desc_z74, "z74.gif", "RbeZLKiAk50", R.string.z49, 35);
        // M7 goes in the before slot and M8 in the after slot.
        chain(M7.class, M8.class, C5N2E7.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel2Entreno7(this);
    }
}
