/*
 * Exercise screen for z63, the second row of class 5. data() gives ClsM the layout, the class
 * image, R.id.ejer2 and 9, then the exercise with 35 seconds, then P2, P3 and Cl5Act. info() opens
 * the class-5 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls5.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls5.Cl5Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls5.DialogInfoClases5NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls5.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls5.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 2 of Cls.Cls5 (z63, 35 s), generated from the chain data.
 */
public class M2 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer2, 9);
        // R.string.z64 is the third row in Cl5Act, the one that follows z63.
        exercise(R.string.z63, R.string.Desc_z63, "z63.gif", "W-whbDygCLM", R.string.z64, 35);
        chain(P2.class, P3.class, Cl5Act.class);
    }

    @Override
    protected void info() {
        // Shares one dialog class with every class-5 screen, so editing the arrays there changes
        // all of them at once.
        new DialogInfoClases5NoEquip(this);
    }
}
