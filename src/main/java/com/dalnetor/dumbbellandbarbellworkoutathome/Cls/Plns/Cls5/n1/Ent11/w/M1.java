/*
 * Supplies the ClsM hooks for z63, the first row of training 11: data() passes the layout, an
 * image, view id ejer1 and the exercise resources, and info() builds the training's dialog with
 * this screen as Context.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.C5N1E11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.DialogInfoClases5Nivel1Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 1 of Cls.Plns.Cls5.n1.Ent11 (z63, 35 s), generated from the chain data.
 */
public class M1 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer1, 0);
        // The fifth argument, z33, is the second row, the one after z63.
        exercise(R.string.z63, R.string.Desc_z63, "z63.gif", "W-whbDygCLM", R.string.z33, 35);
        // null fills the first slot, which the other M steps fill with the P class one number
        // lower; z63 is the first row, so there is no such class.
        chain(null, P2.class, C5N1E11.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel1Entreno11(this);
    }
}
