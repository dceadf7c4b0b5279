/*
 * Supplies the ClsP base with the get-ready step between M12 and M13 of class 9. data() gives
 * screen, exercise and neighbours, and info() builds the class-9 info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.Cl9Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.DialogInfoClases9NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 13 of Cls.Cls9 (z33, 40 s), generated from the chain data.
 */
public class P13 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_09, R.id.ejer13, 0);
        // z20, after the video id, is the previous exercise, the one M12 shows, while M screens
        // pass the next exercise in this slot.
        exercise(R.string.z33, R.string.Desc_z33, "z33.gif", "R4repvKqAmw", R.string.z20, 40);
        // M12 precedes and M13 follows, so P and M screens with matching numbers alternate.
        chain(M12.class, M13.class, Cl9Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases9NoEquip(this);
    }
}
