/*
 * Sets up the z93 exercise screen of training 22. data() supplies layout, image, slot ejer12, the
 * exercise and neighbours, and info() opens the training's dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.Clase6Nivel1Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.DialogInfoClases6Nivel1Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 12 of Cls.Plns.Cls6.n1.Ent22 (z93, 35 s), generated from the chain data.
 */
public class M12 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer12, 0);
        // z93 is row 12, and R.string.z95 is the name of row 13, the exercise after it.
        exercise(R.string.z93, R.string.Desc_z93, "z93.gif", "Q2eWSg5oHZw", R.string.z95, 35);
        // Neighbours P12 and P13 follow the same pattern as M10 with P10 and P11, ending with the
        // overview class.
        chain(P12.class, P13.class, Clase6Nivel1Entreno22.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel1Entreno22(this);
    }
}
