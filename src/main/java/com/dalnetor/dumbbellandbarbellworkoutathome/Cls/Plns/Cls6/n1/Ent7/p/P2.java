/*
 * Supplies one ClsP step of Ent7 with fixed resources and its two neighbouring classes, and opens
 * DialogInfoClases6Nivel1Entreno7 from info(), passing itself as context.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent7.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent7.Clase6Nivel1Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent7.DialogInfoClases6Nivel1Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent7.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent7.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 2 of Cls.Plns.Cls6.n1.Ent7 (z15, 40 s), generated from the chain data.
 */
public class P2 extends ClsP {

    @Override
    protected void data() {
        // View id ejer2 matches the second home row, z15, and 11 is the value the other Ent7 steps
        // pass as well.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer2, 11);
        // The second name z11 is the first row, the one before z15; this class passes 40 seconds,
        // whereas M2 passes 35 for the same z15.
        exercise(R.string.z15, R.string.Desc_z15, "z15.gif", "SzlE8B9SV6U", R.string.z11, 40);
        // Sits between M1 and M2, the two ClsM steps around the second exercise.
        chain(M1.class, M2.class, Clase6Nivel1Entreno7.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel1Entreno7(this);
    }
}
