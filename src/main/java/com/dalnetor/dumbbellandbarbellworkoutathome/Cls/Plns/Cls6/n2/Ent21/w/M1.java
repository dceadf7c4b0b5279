/*
 * Sets up the first exercise step of training Ent21 through ClsM, showing z55 for 35 seconds and
 * linking forward to P2.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent21.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent21.Clase6Nivel2Entreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent21.DialogInfoClases6Nivel2Entreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent21.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 1 of Cls.Plns.Cls6.n2.Ent21 (z55, 35 s), generated from the chain data.
 */
public class M1 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer1, 8);
        // R.string.z63 is the name of the next row in Clase6Nivel2Entreno21.
        exercise(R.string.z55, R.string.Desc_z55, "z55.gif", "yadSyxuu0DA", R.string.z63, 35);
        // null in the previous slot marks this as the start of the chain, matching the overview's
        // chain(M1, ...).
        chain(null, P2.class, Clase6Nivel2Entreno21.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel2Entreno21(this);
    }
}
