/*
 * Supplies ClsP with the settings for Ent8 screen P15, which shows z37, and opens the Ent8 info
 * dialog when info() is called.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent8.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent8.Clase6Nivel3Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent8.DialogInfoClases6Nivel3Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent8.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent8.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 15 of Cls.Plns.Cls6.n3.Ent8 (z37, 30 s), generated from the chain data.
 */
public class P15 extends ClsP {

    @Override
    protected void data() {
        // R.id.ejer8 matches z37's place as the last of eight rows. The trailing 9 is those eight
        // rows plus one.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer8, 9);
        // Unlike the Mn screens, the fifth argument here, R.string.z102, is the overview row
        // before z37.
        exercise(R.string.z37, R.string.Desc_z37, "z37.gif", "rOmAC7jScvU", R.string.z102, 30);
        // The two classes are M7 and M15, the same shape as the other P15 screens.
        chain(M7.class, M15.class, Clase6Nivel3Entreno8.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel3Entreno8(this);
    }
}
