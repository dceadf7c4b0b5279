/*
 * Gives exercise screen 8 of the Ent14 training the layout, view id ejer8 and the z37 exercise at
 * 35 in data(), linking it to P8 and P9, while info() builds the Ent14 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent14.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent14.Clase6Nivel2Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent14.DialogInfoClases6Nivel2Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent14.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent14.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 8 of Cls.Plns.Cls6.n2.Ent14 (z37, 35 s), generated from the chain data.
 */
public class M8 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer8, 11);
        // R.string.z32 is row 9, the exercise after z37 in row 8; P15 later pairs the same z32
        // with z64 as the row before it.
        exercise(R.string.z37, R.string.Desc_z37, "z37.gif", "rOmAC7jScvU", R.string.z32, 35);
        // P8 before and P9 after, with Clase6Nivel2Entreno14 as the training class.
        chain(P8.class, P9.class, Clase6Nivel2Entreno14.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel2Entreno14(this);
    }
}
