/*
 * Supplies the ClsM base with the ninth exercise step of class 9. data() gives its screen,
 * exercise and neighbours, and info() builds the class-9 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.Cl9Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.DialogInfoClases9NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 9 of Cls.Cls9 (z14, 45 s), generated from the chain data.
 */
public class M9 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_09, R.id.ejer9, 0);
        // z15, the following exercise, is the one M10 shows.
        exercise(R.string.z14, R.string.Desc_z14, "z14.gif", "mb20Un3wPSY", R.string.z15, 45);
        // P9 is the screen M8 passes as its next, and P10 is the one M10 passes as its previous.
        chain(P9.class, P10.class, Cl9Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases9NoEquip(this);
    }
}
