/*
 * Supplies the ClsP base with the get-ready step between M13 and M14 of class 9. It fills in
 * screen, exercise and neighbours through data(), and the info dialog through info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.Cl9Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.DialogInfoClases9NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 14 of Cls.Cls9 (z39, 40 s), generated from the chain data.
 */
public class P14 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_09, R.id.ejer14, 0);
        // z33 is the row before z39 in Cl9Act, the exercise P13 shows. The view id ejer14 is the
        // same one M14 uses.
        exercise(R.string.z39, R.string.Desc_z39, "z39.gif", "GzjEFH4ioqY", R.string.z33, 40);
        // M13 comes before this step and M14 after it, matching how M14 then passes P14 as its
        // previous screen.
        chain(M13.class, M14.class, Cl9Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases9NoEquip(this);
    }
}
