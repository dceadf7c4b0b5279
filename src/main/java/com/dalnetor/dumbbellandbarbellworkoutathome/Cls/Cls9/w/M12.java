/*
 * Supplies the ClsM base with the twelfth exercise step of class 9. data() gives its screen,
 * exercise and neighbours, and info() builds the class-9 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.Cl9Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.DialogInfoClases9NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 12 of Cls.Cls9 (z20, 45 s), generated from the chain data.
 */
public class M12 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_09, R.id.ejer12, 0);
        // z33 is what P13 shows next, and P13 in turn passes z20 back as its previous exercise.
        exercise(R.string.z20, R.string.Desc_z20, "z20.gif", "cGd6TOb4q1I", R.string.z33, 45);
        // P12 comes before and P13 after, and both steps pass Cl9Act last.
        chain(P12.class, P13.class, Cl9Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases9NoEquip(this);
    }
}
