/*
 * Sets up step 14 of the Ent19 sequence, exercise z32 for 35 seconds, with info() opening the
 * Ent19 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.Clase6Nivel2Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.DialogInfoClases6Nivel2Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 14 of Cls.Plns.Cls6.n2.Ent19 (z32, 35 s), generated from the chain data.
 */
public class M14 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer14, 0);
        // z38, in the fifth position, is the fifteenth and last overview row, the one M15 shows.
        exercise(R.string.z32, R.string.Desc_z32, "z32.gif", "PCZJbQdYpsI", R.string.z38, 35);
        // M15 names P15 as its previous class, so after this step come P15 and then the final M15.
        chain(P14.class, P15.class, Clase6Nivel2Entreno19.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel2Entreno19(this);
    }
}
