/*
 * Last exercise screen of class 8, for z99. data() gives ClsM the layout, the class image,
 * R.id.ejer10 and 11, then the exercise with 40 seconds, then P15, null and Cl8Act. info() opens
 * the class-8 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.Cl8Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.DialogInfoClases8NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 15 of Cls.Cls8 (z99, 40 s), generated from the chain data.
 */
public class M15 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_08, R.id.ejer10, 11);
        // 0 takes the place of a string id because no row follows z99.
        exercise(R.string.z99, R.string.Desc_z99, "z99.gif", "eEH107-AsGI", 0, 40);
        // The second slot is null for the same reason, the mirror of Cls7's M1, which has null
        // first.
        chain(P15.class, null, Cl8Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases8NoEquip(this);
    }
}
