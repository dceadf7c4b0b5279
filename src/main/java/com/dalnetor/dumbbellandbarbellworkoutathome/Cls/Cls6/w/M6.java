/*
 * Exercise screen for z18, the sixth row of class 6. data() gives ClsM the layout, the class
 * image, R.id.ejer6 and 11, then the exercise with 40 seconds, then P6, P7 and Cl6Act. info()
 * opens the class-6 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls6.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls6.Cl6Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls6.DialogInfoClases6NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls6.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls6.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 6 of Cls.Cls6 (z18, 40 s), generated from the chain data.
 */
public class M6 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer6, 11);
        // R.string.z22 is the seventh row in Cl6Act, the one that follows z18.
        exercise(R.string.z18, R.string.Desc_z18, "z18.gif", "2lynchmmi9k", R.string.z22, 40);
        chain(P6.class, P7.class, Cl6Act.class);
    }

    @Override
    protected void info() {
        // The dialog instance is not kept, so its display has to start within its constructor.
        new DialogInfoClases6NoEquip(this);
    }
}
