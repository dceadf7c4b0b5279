/*
 * Exercise screen for z15, the second row of class 8. data() gives ClsM the layout, the class
 * image, R.id.ejer2 and 11, then the exercise with 40 seconds, then P2, P3 and Cl8Act. info()
 * opens the class-8 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.Cl8Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.DialogInfoClases8NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 2 of Cls.Cls8 (z15, 40 s), generated from the chain data.
 */
public class M2 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_08, R.id.ejer2, 11);
        // R.string.z32 is the third row in Cl8Act, the one that follows z15.
        exercise(R.string.z15, R.string.Desc_z15, "z15.gif", "SzlE8B9SV6U", R.string.z32, 40);
        chain(P2.class, P3.class, Cl8Act.class);
    }

    @Override
    protected void info() {
        // Shows the shared class-8 dialog listing all ten exercises.
        new DialogInfoClases8NoEquip(this);
    }
}
