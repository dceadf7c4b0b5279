/*
 * Sets up z95, the last shown Cls2 exercise, through the inherited setters. Unlike the earlier
 * steps, it names no following exercise and no following screen class.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.Cl2Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.DialogInfoClases2NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.P.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 15 of Cls.Cls2 (z95, 40 s), generated from the chain data.
 */
public class M15 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_02, R.id.ejer15, 0);
        // 0 sits where earlier steps pass the next exercise's title, which matches the null next
        // class in chain() below.
        exercise(R.string.z95, R.string.Desc_z95, "z95.gif", "GvXwMoOGGiE", 0, 40);
        // P15 is the only neighbour class; null fills the slot where earlier steps pass a
        // higher-numbered P class.
        chain(P15.class, null, Cl2Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases2NoEquip(this);
    }
}
