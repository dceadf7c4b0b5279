/*
 * Exercise screen for z11, the first row of class 7. data() gives ClsM the layout, the class
 * image, R.id.ejer1 and 11, then the exercise with 40 seconds, then null, P2 and Cl7Act. info()
 * opens the class-7 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.Cl7Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.DialogInfoClases7NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 1 of Cls.Cls7 (z11, 40 s), generated from the chain data.
 */
public class M1 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_07, R.id.ejer1, 11);
        exercise(R.string.z11, R.string.Desc_z11, "z11.gif", "FgA3zq0ygXE", R.string.z15, 40);
        // The first slot is null because nothing comes before the first row. This is the only
        // screen here that imports a single P class.
        chain(null, P2.class, Cl7Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases7NoEquip(this);
    }
}
