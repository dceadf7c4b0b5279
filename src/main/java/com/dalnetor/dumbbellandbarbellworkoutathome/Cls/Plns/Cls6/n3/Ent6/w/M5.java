/*
 * Supplies ClsM with the settings for the Ent6 screen numbered 5 and opens the Ent6 info dialog
 * when info() is called.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.Clase6Nivel3Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.DialogInfoClases6Nivel3Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 5 of Cls.Plns.Cls6.n3.Ent6 (z28, 45 s), generated from the chain data.
 */
public class M5 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer5, 0);
        // The GIF name comes from the same zNN key as both string ids, so z28.gif goes with
        // R.string.z28 and R.string.Desc_z28.
        exercise(R.string.z28, R.string.Desc_z28, "z28.gif", "RpBphrBnkzM", R.string.z11, 45);
        chain(P5.class, P6.class, Clase6Nivel3Entreno6.class);
    }

    @Override
    protected void info() {
        // Creates DialogInfoClases6Nivel3Entreno6 with this screen as its Context and drops the
        // reference.
        new DialogInfoClases6Nivel3Entreno6(this);
    }
}
