/*
 * Hands the ClsM base this screen's layout, plan 4 artwork and element id, the exercise's name,
 * description, GIF and id string, the following exercise's name and the linked classes. info()
 * builds the Ent7 dialog with this object as its Context.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent7.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent7.C4N3E7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent7.DialogInfoClases4Nivel3Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent7.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent7.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 6 of Cls.Plns.Cls4.n3.Ent7 (z28, 40 s), generated from the chain data.
 */
public class M6 extends ClsM {

    @Override
    protected void data() {
        // Same layout and artwork as the other Ent7 screens, with R.id.ejer6 following the class
        // number.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_04, R.id.ejer6, 11);
        // z102 is the row after z28 in C4N3E7. The 40 seconds match both that row and the info
        // dialog.
        exercise(R.string.z28, R.string.Desc_z28, "z28.gif", "RpBphrBnkzM", R.string.z102, 40);
        chain(P6.class, P7.class, C4N3E7.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases4Nivel3Entreno7(this);
    }
}
