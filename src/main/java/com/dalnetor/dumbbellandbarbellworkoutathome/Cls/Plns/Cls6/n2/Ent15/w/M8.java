/*
 * Gives exercise screen 8 of the Ent15 training the layout, view id ejer8 and the z78 exercise at
 * 40 in data(), linking it to P8 and P9, while info() builds the Ent15 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.Clase6Nivel2Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.DialogInfoClases6Nivel2Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 8 of Cls.Plns.Cls6.n2.Ent15 (z78, 40 s), generated from the chain data.
 */
public class M8 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer8, 0);
        // R.string.z01 is row 9, the second z01 of the list, after z78 in row 8.
        exercise(R.string.z78, R.string.Desc_z78, "z78.gif", "P4JLDGwpY1w", R.string.z01, 40);
        // Between P8 and P9; P8 names M8 as its next class.
        chain(P8.class, P9.class, Clase6Nivel2Entreno15.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel2Entreno15(this);
    }
}
