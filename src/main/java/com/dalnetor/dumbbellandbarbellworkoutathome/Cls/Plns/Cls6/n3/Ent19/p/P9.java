/*
 * Configures get-ready step 9 of training 19 for z64. It passes its data through ClsP and builds
 * the Entreno19 dialog in info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.Clase6Nivel3Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.DialogInfoClases6Nivel3Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 9 of Cls.Plns.Cls6.n3.Ent19 (z64, 40 s), generated from the chain data.
 */
public class P9 extends ClsP {

    @Override
    protected void data() {
        // R.id.ejer9 carries the step number. The fourth argument is 0, as on the other training
        // 19 step screens here.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer9, 0);
        // z55 is step 8's exercise, so a P screen names the exercise before its own. This screen
        // gives 40 s, against 35 s on M9.
        exercise(R.string.z64, R.string.Desc_z64, "z64.gif", "kJTcAzsC1Go", R.string.z55, 40);
        // M8 and M9 bracket this step, and the overview class ends the argument list.
        chain(M8.class, M9.class, Clase6Nivel3Entreno19.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel3Entreno19(this);
    }
}
