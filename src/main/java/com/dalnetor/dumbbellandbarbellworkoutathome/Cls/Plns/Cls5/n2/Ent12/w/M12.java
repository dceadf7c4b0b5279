/*
 * Sets up M12 of training Ent12. data() passes the activity_clase_ejercicio layout with id ejer12,
 * exercise z55 for 40 seconds and P12 and P13 as neighbours, and info() opens the Ent12 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.C5N2E12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.DialogInfoClases5Nivel2Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 12 of Cls.Plns.Cls5.n2.Ent12 (z55, 40 s), generated from the chain data.
 */
public class M12 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer12, 0);
        // z49 is row thirteen of C5N2E12, right after z55 in row twelve, so this names the
        // following exercise.
        exercise(R.string.z55, R.string.Desc_z55, "z55.gif", "yadSyxuu0DA", R.string.z49, 40);
        chain(P12.class, P13.class, C5N2E12.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel2Entreno12(this);
    }
}
