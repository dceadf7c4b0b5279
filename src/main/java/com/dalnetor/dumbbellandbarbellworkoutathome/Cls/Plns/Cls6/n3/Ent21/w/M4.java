/*
 * Configures the z84 step of training 21 for 35 seconds between P4 and P5, and opens the
 * training's info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent21.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent21.Clase6Nivel3Entreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent21.DialogInfoClases6Nivel3Entreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent21.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent21.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 4 of Cls.Plns.Cls6.n3.Ent21 (z84, 35 s), generated from the chain data.
 */
public class M4 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer4, 8);
        // z88 is the exercise set by P5, the second chain argument, so this argument looks one
        // step ahead.
        exercise(R.string.z84, R.string.Desc_z84, "z84.gif", "e84sxfF4Uv0", R.string.z88, 35);
        // P5 names M4 as its first chain argument, which keeps the link consistent in both
        // directions.
        chain(P4.class, P5.class, Clase6Nivel3Entreno21.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel3Entreno21(this);
    }
}
