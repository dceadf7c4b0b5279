/*
 * Sets up exercise step 14 of Ent14, feeding its resources and seconds to ClsM and chaining it
 * between get-ready screens P14 and P15.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.C5N3E14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.DialogInfoClases5Nivel3Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 14 of Cls.Plns.Cls5.n3.Ent14 (z33, 35 s), generated from the chain data.
 */
public class M14 extends ClsM {

    @Override
    protected void data() {
        // R.id.ejer14 matches the class number, as R.id.ejer11 and R.id.ejer13 do on their
        // screens. The trailing 0 is the same value that the other Ent14 screens pass.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer14, 0);
        // The fifth argument, z79, is the exercise that M15 shows next, which keeps the sequence
        // M14 then M15 consistent.
        exercise(R.string.z33, R.string.Desc_z33, "z33.gif", "R4repvKqAmw", R.string.z79, 35);
        // P15 is both the next get-ready screen for this class and the first argument of M15's own
        // chain call.
        chain(P14.class, P15.class, C5N3E14.class);
    }

    @Override
    protected void info() {
        // Builds the shared Ent14 info dialog with this screen as its Context.
        new DialogInfoClases5Nivel3Entreno14(this);
    }
}
