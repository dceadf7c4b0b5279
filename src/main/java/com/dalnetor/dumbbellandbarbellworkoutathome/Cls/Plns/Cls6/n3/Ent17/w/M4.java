/*
 * Hands ClsM the values of one screen: the view setup, the z59 exercise entry and the neighbouring
 * classes. info() opens the training dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent17.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent17.Clase6Nivel3Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent17.DialogInfoClases6Nivel3Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent17.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent17.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 4 of Cls.Plns.Cls6.n3.Ent17 (z59, 40 s), generated from the chain data.
 */
public class M4 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer4, 11);
        // The id string "diViHOkOZyg" matches row 4 of Clase6Nivel3Entreno17. z38 in the fifth
        // slot is row 5, the next exercise.
        exercise(R.string.z59, R.string.Desc_z59, "z59.gif", "diViHOkOZyg", R.string.z38, 40);
        // P4 and P5 are at this screen's number and one above.
        chain(P4.class, P5.class, Clase6Nivel3Entreno17.class);
    }

    @Override
    protected void info() {
        // The dialog is created with this screen as Context and not kept.
        new DialogInfoClases6Nivel3Entreno17(this);
    }
}
