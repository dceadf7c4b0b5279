/*
 * Sets up the step before M5 in training 21. It uses the same z88 exercise, GIF and string as M5,
 * but with 25 seconds instead of 35, and opens the training's info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent21.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent21.Clase6Nivel3Entreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent21.DialogInfoClases6Nivel3Entreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent21.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent21.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 5 of Cls.Plns.Cls6.n3.Ent21 (z88, 25 s), generated from the chain data.
 */
public class P5 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer5, 8);
        // z84 is the exercise of M4, the first chain argument, as in P15 and P6 of this training.
        exercise(R.string.z88, R.string.Desc_z88, "z88.gif", "rOk4p4_Rjdc", R.string.z84, 25);
        // M4 and M5 list P5 in their own chain calls, so the three classes agree on this ordering.
        chain(M4.class, M5.class, Clase6Nivel3Entreno21.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel3Entreno21(this);
    }
}
