/*
 * Configures the get-ready screen for exercise 8 of training 11, z55, counting 45 seconds where
 * the overview rows give 35.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.Clase6Nivel1Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.DialogInfoClases6Nivel1Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 8 of Cls.Plns.Cls6.n1.Ent11 (z55, 45 s), generated from the chain data.
 */
public class P8 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer8, 0);
        exercise(R.string.z55, R.string.Desc_z55, "z55.gif", "yadSyxuu0DA", R.string.z52, 45);
        // Linked between M7 and M8. The z52 argument is row 7's exercise, which M7 shows, while M7
        // names z55 as its following exercise, so both sides of the link change when row 7 or 8
        // changes.
        chain(M7.class, M8.class, Clase6Nivel1Entreno11.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel1Entreno11(this);
    }
}
