/*
 * Supplies the ClsM hooks for the z52 step of training 11: data() passes the layout, an image,
 * view id ejer7 and the exercise resources, and info() builds the training's dialog with this
 * screen as Context.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.C5N1E11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.DialogInfoClases5Nivel1Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 7 of Cls.Plns.Cls5.n1.Ent11 (z52, 35 s), generated from the chain data.
 */
public class M7 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer7, 0);
        // The fifth argument, z55, is row 8, after z52 at row 7, and ejer7 matches z52's place
        // among C5N1E11's rows.
        exercise(R.string.z52, R.string.Desc_z52, "z52.gif", "E0H8ps7zvb8", R.string.z55, 35);
        // P7 and P8 fill the slots, one equal to this class's 7 and one above it.
        chain(P7.class, P8.class, C5N1E11.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel1Entreno11(this);
    }
}
