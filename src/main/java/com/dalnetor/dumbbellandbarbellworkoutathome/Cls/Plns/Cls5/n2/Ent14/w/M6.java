/*
 * Supplies row 6 of C5N2E14 to the inherited exercise screen and links it to P6 and P7.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.C5N2E14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.DialogInfoClases5Nivel2Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 6 of Cls.Plns.Cls5.n2.Ent14 (z11, 35 s), generated from the chain data.
 */
public class M6 extends ClsM {

    @Override
    protected void data() {
        // ejer6 and 0 follow the pattern of the other screens of this training: the view id goes
        // by index and the last argument is 0.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer6, 0);
        // The arguments copy row 6 of C5N2E14 exactly, including its token string; z15 is row 7.
        exercise(R.string.z11, R.string.Desc_z11, "z11.gif", "FgA3zq0ygXE", R.string.z15, 35);
        chain(P6.class, P7.class, C5N2E14.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel2Entreno14(this);
    }
}
