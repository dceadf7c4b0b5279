/*
 * Supplies the ClsP base with the get-ready step between M3 and M4 of class 9. data() gives the
 * screen, exercise and neighbours, and info() builds the class-9 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.Cl9Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.DialogInfoClases9NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 4 of Cls.Cls9 (z08, 40 s), generated from the chain data.
 */
public class P4 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_09, R.id.ejer4, 0);
        // z06 is the row before z08 in Cl9Act. z07 is not a row, so the previous exercise is not
        // simply the number minus one.
        exercise(R.string.z08, R.string.Desc_z08, "z08.gif", "OzBfHyk3uvc", R.string.z06, 40);
        // M3 and M4 bracket this step, just as M12 and M13 bracket P13.
        chain(M3.class, M4.class, Cl9Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases9NoEquip(this);
    }
}
