/*
 * Configures the get-ready screen for exercise 9 of training 11, z64 for 45 seconds, and opens
 * training 11's info dialog on request.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.Clase6Nivel1Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.DialogInfoClases6Nivel1Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 9 of Cls.Plns.Cls6.n1.Ent11 (z64, 45 s), generated from the chain data.
 */
public class P9 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer9, 0);
        exercise(R.string.z64, R.string.Desc_z64, "z64.gif", "kJTcAzsC1Go", R.string.z55, 45);
        // The traced order is M8, this P9, then M9. R.id.ejer9 and z64 match row 9, and z55 is row
        // 8's exercise, which P8 also shows.
        chain(M8.class, M9.class, Clase6Nivel1Entreno11.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel1Entreno11(this);
    }
}
