/*
 * Defines a ClsP step of training Ent23 for z75, the ninth row, between M8 and M9.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent23.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent23.Clase6Nivel2Entreno23;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent23.DialogInfoClases6Nivel2Entreno23;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent23.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent23.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 9 of Cls.Plns.Cls6.n2.Ent23 (z75, 40 s), generated from the chain data.
 */
public class P9 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer9, 11);
        // Trace: the rows run z74, z75, z99, so the name passed is z74, the one before, with 40
        // seconds.
        exercise(R.string.z75, R.string.Desc_z75, "z75.gif", "sFNgGBd9M7w", R.string.z74, 40);
        // M9 is the next link, and P15 links back to M9, so this screen and P15 sit on either side
        // of it.
        chain(M8.class, M9.class, Clase6Nivel2Entreno23.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel2Entreno23(this);
    }
}
