/*
 * Fills the ClsM screen for z01 in Ent10, with the tabata layout, view id ejer4 and 20 seconds.
 * info() builds the same Ent10 dialog as the other Ent10 screens.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent10.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent10.C5N3E10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent10.DialogInfoClases5Nivel3Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent10.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent10.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 4 of Cls.Plns.Cls5.n3.Ent10 (z01, 20 s), generated from the chain data.
 */
public class M4 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_tabata, R.drawable.clases_05, R.id.ejer4, 0);
        // z38, after the 11-character string, is the exercise listed after z01 in C5N3E10. P4
        // leads this chain, the same class M3 names in its second slot.
        exercise(R.string.z01, R.string.Desc_z01, "z01.gif", "qcRAk5ydfu0", R.string.z38, 20);
        chain(P4.class, P5.class, C5N3E10.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel3Entreno10(this);
    }
}
