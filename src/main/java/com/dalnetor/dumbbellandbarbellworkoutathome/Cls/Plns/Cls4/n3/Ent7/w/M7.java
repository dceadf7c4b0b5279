/*
 * Hands the ClsM base this screen's layout, plan 4 artwork and element id, the exercise's name,
 * description, GIF and id string, the following exercise's name and the linked classes. info()
 * builds the Ent7 dialog on each call.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent7.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent7.C4N3E7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent7.DialogInfoClases4Nivel3Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent7.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent7.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 7 of Cls.Plns.Cls4.n3.Ent7 (z102, 40 s), generated from the chain data.
 */
public class M7 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_04, R.id.ejer7, 11);
        // z37 is the row after z102 in C4N3E7. Moving either row means changing this name.
        exercise(R.string.z102, R.string.Desc_z102, "z102.gif", "qWGC6RQJqGk", R.string.z37, 40);
        // P7 and P8 pair this screen's number with the next, and C4N3E7 is passed last.
        chain(P7.class, P8.class, C4N3E7.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases4Nivel3Entreno7(this);
    }
}
