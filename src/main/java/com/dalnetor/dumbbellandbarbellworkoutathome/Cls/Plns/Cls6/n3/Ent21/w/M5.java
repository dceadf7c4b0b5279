/*
 * Configures the z88 step of training 21 for 35 seconds between P5 and P6, and opens the
 * training's info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent21.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent21.Clase6Nivel3Entreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent21.DialogInfoClases6Nivel3Entreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent21.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent21.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 5 of Cls.Plns.Cls6.n3.Ent21 (z88, 35 s), generated from the chain data.
 */
public class M5 extends ClsM {

    @Override
    protected void data() {
        // R.id.ejer5 and 8 are the same values P5 passes, and P5 shows this same z88 exercise.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer5, 8);
        // z15 is P6's exercise, the next step, and P6 passes z88 back as its own fifth argument.
        exercise(R.string.z88, R.string.Desc_z88, "z88.gif", "rOk4p4_Rjdc", R.string.z15, 35);
        chain(P5.class, P6.class, Clase6Nivel3Entreno21.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel3Entreno21(this);
    }
}
