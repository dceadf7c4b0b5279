/*
 * Sets up exercise z80 in the Cls2 set through the inherited screen, exercise and chain setters,
 * and info() opens the Cls2 info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.Cl2Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.DialogInfoClases2NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.P.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.P.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 14 of Cls.Cls2 (z80, 40 s), generated from the chain data.
 */
public class M14 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_02, R.id.ejer14, 0);
        // The fifth argument, R.string.z95, is the title that M15 passes, so it names the exercise
        // after z80. The gif name repeats the z80 code, as in every step here.
        exercise(R.string.z80, R.string.Desc_z80, "z80.gif", "ua4CCDebjy0", R.string.z95, 40);
        chain(P14.class, P15.class, Cl2Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases2NoEquip(this);
    }
}
