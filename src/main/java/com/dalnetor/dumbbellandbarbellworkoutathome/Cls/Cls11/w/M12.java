/*
 * Supplies ClsM with step 12 of Cls11 through data(), and builds DialogInfoClases11NoEquip from
 * info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.Cl11Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.DialogInfoClases11NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 12 of Cls.Cls11 (z23, 40 s), generated from the chain data.
 */
public class M12 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_11, R.id.ejer12, 0);
        // z28 is the thirteenth row, after z23. P12 and P13 in chain() follow this class's number,
        // as in M10.
        exercise(R.string.z23, R.string.Desc_z23, "z23.gif", "hovRGLJPQtU", R.string.z28, 40);
        chain(P12.class, P13.class, Cl11Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases11NoEquip(this);
    }
}
