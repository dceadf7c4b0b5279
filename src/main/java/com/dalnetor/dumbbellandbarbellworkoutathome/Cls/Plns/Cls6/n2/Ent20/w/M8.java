/*
 * Sets up another timed exercise step of training Ent20 through ClsM, shaped like its siblings:
 * data() feeds the base class, and info() builds DialogInfoClases6Nivel2Entreno20 with this screen
 * as Context.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent20.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent20.Clase6Nivel2Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent20.DialogInfoClases6Nivel2Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent20.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent20.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 8 of Cls.Plns.Cls6.n2.Ent20 (z43, 35 s), generated from the chain data.
 */
public class M8 extends ClsM {

    @Override
    protected void data() {
        // R.id.ejer8 and the trailing 11 go to the base class unchanged, and 11 is the same value
        // the other Ent20 screen shown here passes.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer8, 11);
        exercise(R.string.z43, R.string.Desc_z43, "z43.gif", "4h8Kr1iYGqs", R.string.z38, 35);
        chain(P8.class, P9.class, Clase6Nivel2Entreno20.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel2Entreno20(this);
    }
}
