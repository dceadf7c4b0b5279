/*
 * Supplies ClsM with the settings for the Ent6 screen numbered 7 and opens the Ent6 info dialog
 * when info() is called.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.Clase6Nivel3Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.DialogInfoClases6Nivel3Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 7 of Cls.Plns.Cls6.n3.Ent6 (z15, 45 s), generated from the chain data.
 */
public class M7 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer7, 0);
        // R.string.z78 in the fifth slot is the exercise that M8 shows in its own call, so the two
        // files have to change together.
        exercise(R.string.z15, R.string.Desc_z15, "z15.gif", "SzlE8B9SV6U", R.string.z78, 45);
        chain(P7.class, P8.class, Clase6Nivel3Entreno6.class);
    }

    @Override
    protected void info() {
        // Creates the dialog with this screen as its Context and keeps no reference to it.
        new DialogInfoClases6Nivel3Entreno6(this);
    }
}
