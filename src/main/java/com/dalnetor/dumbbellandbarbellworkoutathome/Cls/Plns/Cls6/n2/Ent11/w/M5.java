/*
 * Sets up exercise screen 5 with row 5's exercise, z43, and row 6's name, z49, between P5 and P6.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.Clase6Nivel2Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.DialogInfoClases6Nivel2Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 5 of Cls.Plns.Cls6.n2.Ent11 (z43, 40 s), generated from the chain data.
 */
public class M5 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer5, 0);
        // z49 is also the exercise that P6 shows, so the fifth argument here equals the first
        // argument there.
        exercise(R.string.z43, R.string.Desc_z43, "z43.gif", "4h8Kr1iYGqs", R.string.z49, 40);
        // P6 names M5 first in its chain call, which mirrors P6 being second here.
        chain(P5.class, P6.class, Clase6Nivel2Entreno11.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel2Entreno11(this);
    }
}
