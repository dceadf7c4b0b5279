/*
 * Hands the ClsM base this screen's layout, artwork and element id and the last exercise of
 * C4N3E7's list with its description, GIF and id string. Where other screens name more, it passes
 * only empty markers, then info() builds the Ent7 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent7.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent7.C4N3E7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent7.DialogInfoClases4Nivel3Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent7.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 15 of Cls.Plns.Cls4.n3.Ent7 (z55, 40 s), generated from the chain data.
 */
public class M15 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_04, R.id.ejer10, 11);
        // z55 is the final row of C4N3E7, so 0 stands where the other M screens give the next
        // exercise's name.
        exercise(R.string.z55, R.string.Desc_z55, "z55.gif", "yadSyxuu0DA", 0, 40);
        // Null takes the second class slot, where M2 to M8 pass a P class one number above their
        // own.
        chain(P15.class, null, C4N3E7.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases4Nivel3Entreno7(this);
    }
}
