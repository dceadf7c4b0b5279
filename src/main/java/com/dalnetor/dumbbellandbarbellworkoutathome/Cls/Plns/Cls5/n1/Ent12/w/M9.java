/*
 * Supplies the ClsM hooks for the z32 step of training 12: data() passes the layout, an image,
 * view id ejer9 and the exercise resources, and info() builds the training's dialog with this
 * screen as Context.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent12.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent12.C5N1E12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent12.DialogInfoClases5Nivel1Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent12.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent12.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 9 of Cls.Plns.Cls5.n1.Ent12 (z32, 40 s), generated from the chain data.
 */
public class M9 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer9, 0);
        // The fifth argument, z64, is row 10, after z32 at row 9; P11 names the same z64 as the
        // row before z33.
        exercise(R.string.z32, R.string.Desc_z32, "z32.gif", "PCZJbQdYpsI", R.string.z64, 40);
        // P9 and P10 fill the slots, one equal to this class's 9 and one above it.
        chain(P9.class, P10.class, C5N1E12.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel1Entreno12(this);
    }
}
