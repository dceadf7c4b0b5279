/*
 * Sets up exercise z70 in the Cls2 set. data() passes fixed resources to the inherited screen,
 * exercise and chain setters, and info() opens the Cls2 info dialog. The dialog object is not
 * kept, so whatever it shows comes from its constructor.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.Cl2Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.DialogInfoClases2NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.P.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.P.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 12 of Cls.Cls2 (z70, 40 s), generated from the chain data.
 */
public class M12 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_02, R.id.ejer12, 0);
        // R.string.z78 in the fifth slot is a different exercise from the title z70. Only the
        // final shown Cls2 step, M15, puts 0 in this slot instead.
        exercise(R.string.z70, R.string.Desc_z70, "z70.gif", "loYlX3awwt0", R.string.z78, 40);
        chain(P12.class, P13.class, Cl2Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases2NoEquip(this);
    }
}
