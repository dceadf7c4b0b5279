/*
 * Data for exercise screen 9 of level 1, given to ClsM. info() opens DialogInfoClases7Nivel1 on
 * this screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.C7ActN1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.DialogInfoClases7Nivel1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 9 of Cls.Plns.Cls7.n1 (z88, 35 s), generated from the chain data.
 */
public class M9 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_07, R.id.ejer9, 0);
        // R.string.z63, position 10, is the exercise after z88 (position 9). 35 seconds matches
        // the level 1 dialog.
        exercise(R.string.z88, R.string.Desc_z88, "z88.gif", "rOk4p4_Rjdc", R.string.z63, 35);
        // Passes P9 and P10, the get-ready screens numbered 9 and 10, then the level 1 home.
        chain(P9.class, P10.class, C7ActN1.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases7Nivel1(this);
    }
}
