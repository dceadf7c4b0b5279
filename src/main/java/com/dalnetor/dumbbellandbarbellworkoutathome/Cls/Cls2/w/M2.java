/*
 * Sets up exercise z15 in the Cls2 set. data() hands the layout, image, view id, exercise details
 * and neighbouring screen classes to the inherited setters, and info() opens the Cls2 info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.Cl2Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.DialogInfoClases2NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.P.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.P.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 2 of Cls.Cls2 (z15, 40 s), generated from the chain data.
 */
public class M2 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_02, R.id.ejer2, 0);
        exercise(R.string.z15, R.string.Desc_z15, "z15.gif", "SzlE8B9SV6U", R.string.z23, 40);
        // P2 and P3 carry this step's number and the next one, matching R.id.ejer2. The third
        // class, Cl2Act, is the same in every Cls2 step shown.
        chain(P2.class, P3.class, Cl2Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases2NoEquip(this);
    }
}
