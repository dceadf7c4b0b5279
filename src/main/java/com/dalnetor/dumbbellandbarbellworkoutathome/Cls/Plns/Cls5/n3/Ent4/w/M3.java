/*
 * Gives ClsM the layout, picture, slot id and exercise data of training 4's third exercise screen,
 * along with its neighbours and its info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent4.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent4.C5N3E4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent4.DialogInfoClases5Nivel3Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent4.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent4.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 3 of Cls.Plns.Cls5.n3.Ent4 (z38, 20 s), generated from the chain data.
 */
public class M3 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_tabata, R.drawable.clases_05, R.id.ejer3, 0);
        // The next exercise is z39, the fourth row of C5N3E4; keep this 20 equal to that row's
        // seconds so both places show the same time.
        exercise(R.string.z38, R.string.Desc_z38, "z38.gif", "8XToAM3I8YE", R.string.z39, 20);
        // P3 precedes and P4 follows; the overview comes third.
        chain(P3.class, P4.class, C5N3E4.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel3Entreno4(this);
    }
}
