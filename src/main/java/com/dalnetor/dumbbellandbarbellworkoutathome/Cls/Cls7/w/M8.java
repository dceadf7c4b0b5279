/*
 * Exercise screen for z37, the eighth row of class 7. data() gives ClsM the layout, the class
 * image, R.id.ejer8 and 11, then the exercise with 40 seconds, then P8, P9 and Cl7Act. info()
 * opens the class-7 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.Cl7Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.DialogInfoClases7NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 8 of Cls.Cls7 (z37, 40 s), generated from the chain data.
 */
public class M8 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_07, R.id.ejer8, 11);
        // R.string.z40 is the ninth row in Cl7Act, the one that follows z37.
        exercise(R.string.z37, R.string.Desc_z37, "z37.gif", "rOmAC7jScvU", R.string.z40, 40);
        chain(P8.class, P9.class, Cl7Act.class);
    }

    @Override
    protected void info() {
        // The dialog instance is dropped at once, so it must show itself from its constructor.
        new DialogInfoClases7NoEquip(this);
    }
}
