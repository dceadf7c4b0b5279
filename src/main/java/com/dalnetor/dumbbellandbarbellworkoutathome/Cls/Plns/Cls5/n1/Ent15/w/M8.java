/*
 * Declares exercise screen 8 of training Ent15 for ClsM. It supplies the layout, image, view id,
 * exercise text, clip and a 35-second count through the data() hook.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent15.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent15.C5N1E15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent15.DialogInfoClases5Nivel1Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent15.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent15.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 8 of Cls.Plns.Cls5.n1.Ent15 (z55, 35 s), generated from the chain data.
 */
public class M8 extends ClsM {

    @Override
    protected void data() {
        // ejer8 follows M7's ejer7, so the view id number tracks the screen's number in this
        // package.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer8, 0);
        // z64 is the exercise after z55, just as M7 passes z55 as the one after z52.
        exercise(R.string.z55, R.string.Desc_z55, "z55.gif", "yadSyxuu0DA", R.string.z64, 35);
        // P8 and P9 are the screens numbered equal to and one above this one.
        chain(P8.class, P9.class, C5N1E15.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel1Entreno15(this);
    }
}
