/*
 * Gives ClsM the data for exercise z38, the third screen in training C5N3E11.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.C5N3E11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.DialogInfoClases5Nivel3Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 3 of Cls.Plns.Cls5.n3.Ent11 (z38, 45 s), generated from the chain data.
 */
public class M3 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer3, 0);
        // The fifth argument z39 is the exercise that M4 of this training shows, and M4 comes next
        // in the numbering.
        exercise(R.string.z38, R.string.Desc_z38, "z38.gif", "8XToAM3I8YE", R.string.z39, 45);
        // P3 and P4 take the two neighbour slots, and M4 lists P4 first, so this screen and M4
        // border the same P4 class.
        chain(P3.class, P4.class, C5N3E11.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel3Entreno11(this);
    }
}
