/*
 * data() gives screen the view id ejer6 and gives exercise z73 with its GIF, video id, a second
 * name and seconds. It gives chain P6, P7 and the training class C5N1E8, while info() builds that
 * training's dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent8.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent8.C5N1E8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent8.DialogInfoClases5Nivel1Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent8.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent8.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 6 of Cls.Plns.Cls5.n1.Ent8 (z73, 25 s), generated from the chain data.
 */
public class M6 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer6, 9);
        // z102 follows z73 in the rows of C5N1E8, and the 25 seconds equal that row's value.
        exercise(R.string.z73, R.string.Desc_z73, "z73.gif", "CfPpScpPQVc", R.string.z102, 25);
        chain(P6.class, P7.class, C5N1E8.class);
    }

    @Override
    protected void info() {
        // The dialog is created with this screen as context and not stored, so this call is all
        // info() does.
        new DialogInfoClases5Nivel1Entreno8(this);
    }
}
