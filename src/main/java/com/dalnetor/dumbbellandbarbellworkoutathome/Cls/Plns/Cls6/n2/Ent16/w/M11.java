/*
 * Configures the Ent16 exercise screen between P11 and P12; data() feeds layout, exercise and
 * neighbours to inherited helpers, and info() opens the Ent16 dialog from this screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.Clase6Nivel2Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.DialogInfoClases6Nivel2Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 11 of Cls.Plns.Cls6.n2.Ent16 (z33, 40 s), generated from the chain data.
 */
public class M11 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer11, 0);
        // Unlike the get-ready screens, the exercise screens shown put the following exercise in
        // the fifth slot, as M2 does with z78; here that slot holds z55.
        exercise(R.string.z33, R.string.Desc_z33, "z33.gif", "R4repvKqAmw", R.string.z55, 40);
        chain(P11.class, P12.class, Clase6Nivel2Entreno16.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel2Entreno16(this);
    }
}
