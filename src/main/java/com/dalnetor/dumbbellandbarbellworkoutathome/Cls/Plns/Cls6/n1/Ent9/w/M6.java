/*
 * Feeds step 6 of level-1 training 9 of plan 6 to the ClsM base. data() names the layout, the
 * image, exercise z73 with its GIF and seconds, and the linked classes, and info() opens the
 * training's dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent9.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent9.Clase6Nivel1Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent9.DialogInfoClases6Nivel1Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent9.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent9.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 6 of Cls.Plns.Cls6.n1.Ent9 (z73, 35 s), generated from the chain data.
 */
public class M6 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer6, 11);
        // The GIF file name repeats the name resource's code, z73. z102 is the second name
        // resource, and the step lasts 35 seconds.
        exercise(R.string.z73, R.string.Desc_z73, "z73.gif", "CfPpScpPQVc", R.string.z102, 35);
        // P6 and P7 are the p classes numbered n and n+1 for this step n = 6.
        chain(P6.class, P7.class, Clase6Nivel1Entreno9.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel1Entreno9(this);
    }
}
