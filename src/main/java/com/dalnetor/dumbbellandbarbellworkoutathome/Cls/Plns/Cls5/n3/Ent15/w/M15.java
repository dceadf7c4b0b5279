/*
 * Sets up the last exercise screen of Ent15. Unlike the other Ent15 exercise screens shown, it
 * names no following exercise and no next get-ready class.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.C5N3E15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.DialogInfoClases5Nivel3Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 15 of Cls.Plns.Cls5.n3.Ent15 (z38, 35 s), generated from the chain data.
 */
public class M15 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer15, 0);
        // z38 is row 15, the last row of C5N3E15. The fifth argument is 0 because no row follows.
        exercise(R.string.z38, R.string.Desc_z38, "z38.gif", "8XToAM3I8YE", 0, 35);
        // The null second argument stands in the slot that other screens fill with the next P
        // class. Only P15 and the overview are passed.
        chain(P15.class, null, C5N3E15.class);
    }

    @Override
    protected void info() {
        // Builds the same Ent15 info dialog as the rest of the training.
        new DialogInfoClases5Nivel3Entreno15(this);
    }
}
