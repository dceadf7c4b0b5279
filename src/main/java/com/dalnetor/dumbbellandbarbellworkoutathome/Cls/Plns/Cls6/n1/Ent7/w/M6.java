/*
 * Holds one Ent7 step's layout, image, view id, exercise resources, second name, seconds and
 * linked classes, passed to ClsM, along with the Ent7 info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent7.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent7.Clase6Nivel1Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent7.DialogInfoClases6Nivel1Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent7.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent7.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 6 of Cls.Plns.Cls6.n1.Ent7 (z43, 35 s), generated from the chain data.
 */
public class M6 extends ClsM {

    @Override
    protected void data() {
        // ejer6 matches z43, the sixth row, the same view id that P6 uses.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer6, 11);
        // The second name z49 is the seventh row, after z43; this step passes 35 seconds, whereas
        // P6 passes 40 for the same exercise.
        exercise(R.string.z43, R.string.Desc_z43, "z43.gif", "4h8Kr1iYGqs", R.string.z49, 35);
        // Between P6 and P7, so P6 links here and back to M5.
        chain(P6.class, P7.class, Clase6Nivel1Entreno7.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel1Entreno7(this);
    }
}
