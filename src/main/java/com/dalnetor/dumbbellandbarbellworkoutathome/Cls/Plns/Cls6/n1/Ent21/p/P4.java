/*
 * Sets up the z84 get-ready screen of training 21. data() gives the base class layout, image, slot
 * ejer4, the exercise and its neighbours, and info() opens the training's dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent21.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent21.Clase6Nivel1Entreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent21.DialogInfoClases6Nivel1Entreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent21.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent21.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 4 of Cls.Plns.Cls6.n1.Ent21 (z84, 25 s), generated from the chain data.
 */
public class P4 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer4, 8);
        // R.string.z78 is row 3, the row just before z84, and the time is 25 rather than the 35
        // the rows use.
        exercise(R.string.z84, R.string.Desc_z84, "z84.gif", "e84sxfF4Uv0", R.string.z78, 25);
        // M3 comes first and M4 second. M4 in turn lists this class as its first neighbour.
        chain(M3.class, M4.class, Clase6Nivel1Entreno21.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel1Entreno21(this);
    }
}
