/*
 * Supplies the ClsM base with the opening exercise of class 9. data() gives screen, exercise and
 * the next screen, and info() builds the class-9 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.Cl9Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.DialogInfoClases9NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 1 of Cls.Cls9 (z04, 45 s), generated from the chain data.
 */
public class M1 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_09, R.id.ejer1, 0);
        // z05 is the next row's exercise, the one M2 shows.
        exercise(R.string.z04, R.string.Desc_z04, "z04.gif", "Y7G1Vp_f314", R.string.z05, 45);
        // null fills the previous-screen slot because Cl9Act starts the sequence directly at M1.
        // P2 follows.
        chain(null, P2.class, Cl9Act.class);
    }

    @Override
    protected void info() {
        // The dialog is only constructed, never stored, so its constructor does all the work.
        new DialogInfoClases9NoEquip(this);
    }
}
