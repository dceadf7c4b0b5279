/*
 * Supplies the ClsM hooks for the z78 step of training 11: data() passes the layout, an image,
 * view id ejer12 and the exercise resources, and info() builds the training's dialog with this
 * screen as Context.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.C5N1E11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.DialogInfoClases5Nivel1Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 12 of Cls.Plns.Cls5.n1.Ent11 (z78, 35 s), generated from the chain data.
 */
public class M12 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer12, 0);
        // The fifth argument, z83, is row 13, the one after z78 at row 12, and ejer12 matches that
        // place; 35 equals the overview rows' count.
        exercise(R.string.z78, R.string.Desc_z78, "z78.gif", "P4JLDGwpY1w", R.string.z83, 35);
        // P12 and P13 fill the slots, one number equal to this class's 12 and one above it.
        chain(P12.class, P13.class, C5N1E11.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel1Entreno11(this);
    }
}
