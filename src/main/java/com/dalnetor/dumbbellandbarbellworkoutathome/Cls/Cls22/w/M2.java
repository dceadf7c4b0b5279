/*
 * Fills in the second Cls22 exercise step: data() gives ClsM the layout, exercise resources and
 * neighbouring screens, and info() opens the Cls22 dialog bound to this activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.Cl22Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.DialogInfoClases22NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 2 of Cls.Cls22 (z51, 50 s), generated from the chain data.
 */
public class M2 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_22, R.id.ejer2, 0);
        exercise(R.string.z51, R.string.Desc_z51, "z51.gif", "_GCwqq-gKc4", R.string.z53, 50);
        // P2 and P3 are the get-ready screens with this index and the next, plus Cl22Act; moving a
        // step means editing these classes in each neighbour as well.
        chain(P2.class, P3.class, Cl22Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases22NoEquip(this);
    }
}
