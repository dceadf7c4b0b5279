/*
 * Exercise screen for z32, the third row of class 8. data() gives ClsM the layout, the class
 * image, R.id.ejer3 and 11, then the exercise with 40 seconds, then P3, P4 and Cl8Act. info()
 * opens the class-8 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.Cl8Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.DialogInfoClases8NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 3 of Cls.Cls8 (z32, 40 s), generated from the chain data.
 */
public class M3 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_08, R.id.ejer3, 11);
        // R.string.z38 is the fourth row in Cl8Act, the one that follows z32.
        exercise(R.string.z32, R.string.Desc_z32, "z32.gif", "PCZJbQdYpsI", R.string.z38, 40);
        chain(P3.class, P4.class, Cl8Act.class);
    }

    @Override
    protected void info() {
        // The dialog is not kept, so its display starts within its constructor.
        new DialogInfoClases8NoEquip(this);
    }
}
