/*
 * Describes one Cls13 screen to ClsM: data() passes the visual resources, the z53 exercise data
 * with 40 seconds and the chain of screens, and info() builds a DialogInfoClases13NoEquip from
 * this screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.Cl13Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.DialogInfoClases13NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 5 of Cls.Cls13 (z53, 40 s), generated from the chain data.
 */
public class M5 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_13, R.id.ejer5, 0);
        // z53 is what M4 passes as its fifth argument, and z51 here is what M6 passes first, so
        // the fifth argument links each screen to the next M screen.
        exercise(R.string.z53, R.string.Desc_z53, "z53.gif", "aKRixbyS1wE", R.string.z51, 40);
        chain(P5.class, P6.class, Cl13Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases13NoEquip(this);
    }
}
