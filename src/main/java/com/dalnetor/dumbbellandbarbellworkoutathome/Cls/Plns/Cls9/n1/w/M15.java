/*
 * Holds the final exercise screen data of Cls9 n1: view id ejer15, z93 with 25, and a chain with
 * no following class. info() opens the level 1 info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n1.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n1.C9ActN1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n1.DialogInfoClases9Nivel1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n1.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 15 of Cls.Plns.Cls9.n1 (z93, 25 s), generated from the chain data.
 */
public class M15 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_07, R.id.ejer15, 0);
        // 0 fills the slot where other M screens pass the next exercise's name. z93 is the last of
        // C9ActN1's eight rows.
        exercise(R.string.z93, R.string.Desc_z93, "z93.gif", "Q2eWSg5oHZw", 0, 25);
        // The second argument is null, so P15 is the only neighbour. P15's chain in turn lists
        // this class second.
        chain(P15.class, null, C9ActN1.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases9Nivel1(this);
    }
}
