/*
 * Configures the ClsM step for z28 at row thirteen of Ent15, between P13 and P14, with the Ent15
 * dialog from info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.Clase6Nivel3Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.DialogInfoClases6Nivel3Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 13 of Cls.Plns.Cls6.n3.Ent15 (z28, 35 s), generated from the chain data.
 */
public class M13 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer13, 0);
        // Same resource pair and GIF as row five, since the overview lists z28 twice; z32 in row
        // fourteen follows.
        exercise(R.string.z28, R.string.Desc_z28, "z28.gif", "RpBphrBnkzM", R.string.z32, 35);
        // M12 names P13 as its following class, matching P13 first here.
        chain(P13.class, P14.class, Clase6Nivel3Entreno15.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel3Entreno15(this);
    }
}
