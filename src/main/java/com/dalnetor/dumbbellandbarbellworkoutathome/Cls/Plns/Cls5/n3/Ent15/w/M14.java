/*
 * Sets up exercise step 14 of Ent15, passing its resources to ClsM and chaining it between
 * get-ready screens P14 and P15.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.C5N3E15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.DialogInfoClases5Nivel3Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 14 of Cls.Plns.Cls5.n3.Ent15 (z32, 35 s), generated from the chain data.
 */
public class M14 extends ClsM {

    @Override
    protected void data() {
        // R.id.ejer14 matches the class number, and the layout and drawable are shared across
        // Ent15.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer14, 0);
        // z32 is row 14 of C5N3E15 and z38 is row 15, the exercise that P15 and M15 then show.
        exercise(R.string.z32, R.string.Desc_z32, "z32.gif", "PCZJbQdYpsI", R.string.z38, 35);
        // Passes P14 then P15, in the same order used by every Ent15 exercise screen.
        chain(P14.class, P15.class, C5N3E15.class);
    }

    @Override
    protected void info() {
        // Builds the shared Ent15 info dialog with this screen as its Context.
        new DialogInfoClases5Nivel3Entreno15(this);
    }
}
