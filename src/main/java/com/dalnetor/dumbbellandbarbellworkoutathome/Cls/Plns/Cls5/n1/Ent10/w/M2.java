/*
 * Supplies the ClsM hooks for the z15 step of training 10: data() passes the tabata layout, an
 * image, view id ejer2 and the exercise resources, and info() builds the training's dialog with
 * this screen as Context.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent10.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent10.C5N1E10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent10.DialogInfoClases5Nivel1Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent10.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent10.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 2 of Cls.Plns.Cls5.n1.Ent10 (z15, 20 s), generated from the chain data.
 */
public class M2 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_tabata, R.drawable.clases_05, R.id.ejer2, 0);
        // z78 is the row after z15, while P2 names the row before it; 20 equals the count on
        // C5N1E10's rows.
        exercise(R.string.z15, R.string.Desc_z15, "z15.gif", "SzlE8B9SV6U", R.string.z78, 20);
        // P2 and P3 fill the slots; a P step passes M classes in the same positions.
        chain(P2.class, P3.class, C5N1E10.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel1Entreno10(this);
    }
}
