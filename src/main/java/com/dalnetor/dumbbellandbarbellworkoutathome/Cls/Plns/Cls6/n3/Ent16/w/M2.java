/*
 * Provides the data for one ClsM screen: data() passes layout, image and view id, then the
 * exercise entry, then the chain classes. info() builds the info dialog for training 16.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.Clase6Nivel3Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.DialogInfoClases6Nivel3Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 2 of Cls.Plns.Cls6.n3.Ent16 (z15, 40 s), generated from the chain data.
 */
public class M2 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer2, 0);
        // z78 in the fifth slot is the exercise that M3 passes first, so this entry points ahead
        // to the next exercise screen. 40 matches the other Ent16 screens here.
        exercise(R.string.z15, R.string.Desc_z15, "z15.gif", "SzlE8B9SV6U", R.string.z78, 40);
        // P2 and P3 carry the same number as this screen and the next one up.
        chain(P2.class, P3.class, Clase6Nivel3Entreno16.class);
    }

    @Override
    protected void info() {
        // Creates the dialog with this screen as Context, discarding the instance.
        new DialogInfoClases6Nivel3Entreno16(this);
    }
}
