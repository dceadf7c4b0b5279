/*
 * Sets up exercise screen 13 with row 13's exercise, z83, and row 14's name, z32, between P13 and
 * P14.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.Clase6Nivel2Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.DialogInfoClases6Nivel2Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 13 of Cls.Plns.Cls6.n2.Ent11 (z83, 40 s), generated from the chain data.
 */
public class M13 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer13, 0);
        // The name id, description id, file name and string match row 13 of the overview exactly.
        exercise(R.string.z83, R.string.Desc_z83, "z83.gif", "gRpViqO-H6M", R.string.z32, 40);
        // Both neighbours are P-screens. None of the M-screens shown names another M-screen in its
        // chain call.
        chain(P13.class, P14.class, Clase6Nivel2Entreno11.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel2Entreno11(this);
    }
}
