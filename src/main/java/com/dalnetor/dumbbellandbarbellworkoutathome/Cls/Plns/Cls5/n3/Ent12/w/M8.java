/*
 * Supplies ClsM with the data for z37, the eighth row of training C5N3E12.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.C5N3E12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.DialogInfoClases5Nivel3Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 8 of Cls.Plns.Cls5.n3.Ent12 (z37, 40 s), generated from the chain data.
 */
public class M8 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer8, 0);
        // z32 follows z37 in C5N3E12's rows and is the exercise that M9 shows. The z37 screen of
        // training 13 passes z89 instead, its own next row.
        exercise(R.string.z37, R.string.Desc_z37, "z37.gif", "rOmAC7jScvU", R.string.z32, 40);
        // M9 names P9 first, so P9 links this screen to M9.
        chain(P8.class, P9.class, C5N3E12.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel3Entreno12(this);
    }
}
