/*
 * Gives exercise screen 12 of the Ent15 training the layout, view id ejer12 and the z73 exercise
 * at 40 in data(), linking it to P12 and P13, while info() builds the Ent15 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.Clase6Nivel2Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.DialogInfoClases6Nivel2Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 12 of Cls.Plns.Cls6.n2.Ent15 (z73, 40 s), generated from the chain data.
 */
public class M12 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer12, 0);
        // R.string.z28 is row 13, the second copy of z28, which M13 then shows.
        exercise(R.string.z73, R.string.Desc_z73, "z73.gif", "CfPpScpPQVc", R.string.z28, 40);
        // Between P12 and P13; P13 names M12 as its earlier class.
        chain(P12.class, P13.class, Clase6Nivel2Entreno15.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel2Entreno15(this);
    }
}
