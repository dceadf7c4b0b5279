/*
 * Fills the ClsP screen that Ent10's M7 names second in its chain, showing z37 with the tabata
 * layout. info() builds the Ent10 info dialog with this activity as context.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent10.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent10.C5N3E10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent10.DialogInfoClases5Nivel3Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent10.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent10.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 15 of Cls.Plns.Cls5.n3.Ent10 (z37, 10 s), generated from the chain data.
 */
public class P15 extends ClsP {

    @Override
    protected void data() {
        // ejer8 matches z37's eighth place among the training's eight exercises. The time passed
        // below is 10, while the M screens of Ent10 pass 20.
        screen(R.layout.activity_clase_ejercicio_tabata, R.drawable.clases_05, R.id.ejer8, 0);
        exercise(R.string.z37, R.string.Desc_z37, "z37.gif", "rOmAC7jScvU", R.string.z102, 10);
        chain(M7.class, M15.class, C5N3E10.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel3Entreno10(this);
    }
}
