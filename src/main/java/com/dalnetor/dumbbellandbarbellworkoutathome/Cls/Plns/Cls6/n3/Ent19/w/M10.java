/*
 * Exercise step 10 of training 19 (z65). data() sets the layout, exercise and neighbouring
 * get-ready screens through ClsM, and info() builds the Entreno19 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.Clase6Nivel3Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.DialogInfoClases6Nivel3Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 10 of Cls.Plns.Cls6.n3.Ent19 (z65, 35 s), generated from the chain data.
 */
public class M10 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer10, 0);
        // The fifth argument, z74, is step 11's exercise. An M screen names the next exercise
        // here, whereas a P screen names the previous one.
        exercise(R.string.z65, R.string.Desc_z65, "z65.gif", "BCW8kgr8D9c", R.string.z74, 35);
        // Following the pattern Pk, P(k+1), step 10 gives P10 and P11. The overview class of
        // training 19 comes last.
        chain(P10.class, P11.class, Clase6Nivel3Entreno19.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel3Entreno19(this);
    }
}
