/*
 * Get-ready screen for z92 in class 5. data() gives ClsP the layout, the class image, R.id.ejer8
 * and 9, then the exercise with 25 seconds, then two screens and Cl5Act. info() opens the class-5
 * dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls5.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls5.Cl5Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls5.DialogInfoClases5NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls5.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls5.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 15 of Cls.Cls5 (z92, 25 s), generated from the chain data.
 */
public class P15 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer8, 9);
        // z92 is the eighth and last row in Cl5Act, which matches R.id.ejer8. R.string.z83, the
        // row just before it, is passed where exercise screens pass the row after.
        exercise(R.string.z92, R.string.Desc_z92, "z92.gif", "-yK3pmNJ6eI", R.string.z83, 25);
        chain(M7.class, M15.class, Cl5Act.class);
    }

    @Override
    protected void info() {
        // The dialog object is not kept, so anything it shows has to start from its constructor
        // chain.
        new DialogInfoClases5NoEquip(this);
    }
}
