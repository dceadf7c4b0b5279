/*
 * Configures the last get-ready step of training Ent7 for the ClsP base and opens the Ent7 dialog
 * from info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent7.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent7.C5N1E7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent7.DialogInfoClases5Nivel1Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent7.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent7.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 15 of Cls.Plns.Cls5.n1.Ent7 (z99, 40 s), generated from the chain data.
 */
public class P15 extends ClsP {

    @Override
    protected void data() {
        // This uses R.id.ejer10, matching the tenth row, rather than ejer15. The trailing 11 is
        // shared by every Ent7 screen, where Ent5 and Ent6 pass 0.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer10, 11);
        // 40 seconds differs from z99's 35 in C5N1E7. z75 is the row before z99, as other P
        // screens pass.
        exercise(R.string.z99, R.string.Desc_z99, "z99.gif", "eEH107-AsGI", R.string.z75, 40);
        // This passes M9 first and M15 second, so class numbers 10 to 14 are skipped between them.
        chain(M9.class, M15.class, C5N1E7.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel1Entreno7(this);
    }
}
