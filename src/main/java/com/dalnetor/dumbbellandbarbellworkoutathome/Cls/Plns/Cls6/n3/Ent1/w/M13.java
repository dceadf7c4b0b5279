/*
 * Sets up one ClsM exercise step of the first level 3 training, giving its exercise and neighbour
 * classes to the base class and opening DialogInfoClases6Nivel3Entreno1 from info.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.Clase6Nivel3Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.DialogInfoClases6Nivel3Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 13 of Cls.Plns.Cls6.n3.Ent1 (z49, 40 s), generated from the chain data.
 */
public class M13 extends ClsM {

    @Override
    protected void data() {
        // ejer13 is z49's thirteenth place among Clase6Nivel3Entreno1's fifteen rows.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer13, 0);
        // z43 is the row after z49. Each M screen in this package passes the following exercise
        // here, which M14 continues with z75.
        exercise(R.string.z49, R.string.Desc_z49, "z49.gif", "P7nsub4t6AE", R.string.z43, 40);
        // P14 also appears first in M14's chain.
        chain(P13.class, P14.class, Clase6Nivel3Entreno1.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel3Entreno1(this);
    }
}
