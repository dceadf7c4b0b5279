/*
 * Sets up step 2 of the Ent19 sequence, exercise z33 for 35 seconds. data() feeds ClsM its
 * resources and neighbours, and info() shows the Ent19 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.Clase6Nivel2Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.DialogInfoClases6Nivel2Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 2 of Cls.Plns.Cls6.n2.Ent19 (z33, 35 s), generated from the chain data.
 */
public class M2 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer2, 0);
        // z38, in the fifth position, is the third overview row, the exercise after this screen's
        // z33.
        exercise(R.string.z33, R.string.Desc_z33, "z33.gif", "R4repvKqAmw", R.string.z38, 35);
        // P2 comes before this step and P3 after it. P2 in turn names M2 as its next class.
        chain(P2.class, P3.class, Clase6Nivel2Entreno19.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel2Entreno19(this);
    }
}
