/*
 * Configures the third Ent6 step, between M2 and M3. It feeds ClsP the same kind of screen,
 * exercise and chain data as the other Ent6 steps and opens the Ent6 info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.C5N2E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.DialogInfoClases5Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 3 of Cls.Plns.Cls5.n2.Ent6 (z63, 40 s), generated from the chain data.
 */
public class P3 extends ClsP {

    @Override
    protected void data() {
        // ejer3 follows the step number, and the trailing 0 is shared by all Ent6 screens.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer3, 0);
        // Shows z63 for 40 seconds. The fifth argument is z02, the exercise P2 shows for the
        // second step, which comes before this one.
        exercise(R.string.z63, R.string.Desc_z63, "z63.gif", "W-whbDygCLM", R.string.z02, 40);
        // M2 is passed as the neighbour before this screen and M3 as the one after it.
        chain(M2.class, M3.class, C5N2E6.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel2Entreno6(this);
    }
}
