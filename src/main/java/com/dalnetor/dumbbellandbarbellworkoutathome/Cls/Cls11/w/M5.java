/*
 * Sets up the fifth timed exercise step of the Cls11 run for the ClsM base. It passes the layout
 * and view id, the exercise data and its neighbours, and info() builds the Cls11 info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.Cl11Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.DialogInfoClases11NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 5 of Cls.Cls11 (z08, 40 s), generated from the chain data.
 */
public class M5 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_11, R.id.ejer5, 0);
        // R.string.z11 is the name of the exercise that follows; M6 passes z11 as its own first
        // argument.
        exercise(R.string.z08, R.string.Desc_z08, "z08.gif", "OzBfHyk3uvc", R.string.z11, 40);
        // P5 comes before and P6 after, so the run goes P5, M5, P6, M6 and onward.
        chain(P5.class, P6.class, Cl11Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases11NoEquip(this);
    }
}
