/*
 * Configures the opening step of the Ent13 sequence through the ClsM hooks data() and info(),
 * passing the z15 exercise for 20 seconds and linking forward to P2.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent13.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent13.Clase6Nivel3Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent13.DialogInfoClases6Nivel3Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent13.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 1 of Cls.Plns.Cls6.n3.Ent13 (z15, 20 s), generated from the chain data.
 */
public class M1 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_tabata, R.drawable.clases_06, R.id.ejer1, 0);
        exercise(R.string.z15, R.string.Desc_z15, "z15.gif", "SzlE8B9SV6U", R.string.z15, 20);
        // The first slot is null where other steps name the preceding class, because no step comes
        // before M1; P2 follows.
        chain(null, P2.class, Clase6Nivel3Entreno13.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel3Entreno13(this);
    }
}
