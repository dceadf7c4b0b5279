/*
 * Supplies the ClsM hooks for the z43 step of training 11: data() passes the layout, an image,
 * view id ejer5 and the exercise resources, and info() builds the training's dialog with this
 * screen as Context.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.C5N1E11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.DialogInfoClases5Nivel1Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 5 of Cls.Plns.Cls5.n1.Ent11 (z43, 35 s), generated from the chain data.
 */
public class M5 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer5, 0);
        // The fifth argument, z49, is row 6, after z43 at row 5, and ejer5 matches z43's place; 35
        // equals the rows' count.
        exercise(R.string.z43, R.string.Desc_z43, "z43.gif", "4h8Kr1iYGqs", R.string.z49, 35);
        // P5 and P6 fill the slots, one equal to this class's 5 and one above it.
        chain(P5.class, P6.class, C5N1E11.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel1Entreno11(this);
    }
}
