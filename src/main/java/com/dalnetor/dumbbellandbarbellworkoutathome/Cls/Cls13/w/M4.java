/*
 * Configures a Cls13 screen through ClsM's hooks: data() supplies the layout, image and view id,
 * then the z52 exercise's texts, GIF, a second text and 40 seconds, then its neighbours, and
 * info() shows the Cls13 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.Cl13Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.DialogInfoClases13NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 4 of Cls.Cls13 (z52, 40 s), generated from the chain data.
 */
public class M4 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_13, R.id.ejer4, 0);
        // R.string.z53, the fifth argument, is the text M5 passes first, so reordering exercises
        // means updating it here as well.
        exercise(R.string.z52, R.string.Desc_z52, "z52.gif", "E0H8ps7zvb8", R.string.z53, 40);
        chain(P4.class, P5.class, Cl13Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases13NoEquip(this);
    }
}
