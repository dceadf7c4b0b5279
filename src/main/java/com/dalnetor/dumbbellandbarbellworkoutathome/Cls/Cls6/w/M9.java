/*
 * Exercise screen for z28, the ninth row of class 6. data() gives ClsM the layout, the class
 * image, R.id.ejer9 and 11, then the exercise with 40 seconds, then P9, P15 and Cl6Act. info()
 * opens the class-6 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls6.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls6.Cl6Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls6.DialogInfoClases6NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls6.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls6.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 9 of Cls.Cls6 (z28, 40 s), generated from the chain data.
 */
public class M9 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer9, 11);
        // R.string.z34 is the tenth and last row, which P15 and M15 handle.
        exercise(R.string.z28, R.string.Desc_z28, "z28.gif", "RpBphrBnkzM", R.string.z34, 40);
        // The second slot names P15, not P10, because the final step of the class uses the number
        // 15.
        chain(P9.class, P15.class, Cl6Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6NoEquip(this);
    }
}
