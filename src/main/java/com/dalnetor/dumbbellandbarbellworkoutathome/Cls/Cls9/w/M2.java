/*
 * Supplies the ClsM base with the second exercise step of class 9. data() gives its screen,
 * exercise and neighbours, and info() builds the class-9 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.Cl9Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.DialogInfoClases9NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 2 of Cls.Cls9 (z05, 45 s), generated from the chain data.
 */
public class M2 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_09, R.id.ejer2, 0);
        // z06 is the row after z05 in Cl9Act.
        exercise(R.string.z05, R.string.Desc_z05, "z05.gif", "nRtDrd__ibI", R.string.z06, 45);
        // P2 is also the screen M1 passes as its next, so P2 sits between M1 and M2.
        chain(P2.class, P3.class, Cl9Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases9NoEquip(this);
    }
}
