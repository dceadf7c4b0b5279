/*
 * Configures the Ent17 exercise screen between P3 and P4, with data() supplying layout, exercise
 * and neighbours and info() building the Ent17 dialog from this screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent17.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent17.Clase6Nivel2Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent17.DialogInfoClases6Nivel2Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent17.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent17.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 3 of Cls.Plns.Cls6.n2.Ent17 (z23, 40 s), generated from the chain data.
 */
public class M3 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer3, 11);
        // z59 in the fifth slot is the next exercise, shown by M4 and listed fourth in the
        // overview.
        exercise(R.string.z23, R.string.Desc_z23, "z23.gif", "hovRGLJPQtU", R.string.z59, 40);
        // M2 names P3 as its next screen and this call names P3 as the previous one, so both link
        // through P3.
        chain(P3.class, P4.class, Clase6Nivel2Entreno17.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel2Entreno17(this);
    }
}
