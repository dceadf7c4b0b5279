/*
 * Describes the sixth Cls22 exercise step for ClsM; data() gives screen, exercise and chain, and
 * info() gives the class-specific dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.Cl22Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.DialogInfoClases22NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 6 of Cls.Cls22 (z66, 50 s), generated from the chain data.
 */
public class M6 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_22, R.id.ejer6, 0);
        // The gif name repeats the exercise key, z66.gif for z66, in every screen and row shown,
        // so renaming an exercise means renaming its asset too.
        exercise(R.string.z66, R.string.Desc_z66, "z66.gif", "DAgKBDxyKpc", R.string.z67, 50);
        chain(P6.class, P7.class, Cl22Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases22NoEquip(this);
    }
}
