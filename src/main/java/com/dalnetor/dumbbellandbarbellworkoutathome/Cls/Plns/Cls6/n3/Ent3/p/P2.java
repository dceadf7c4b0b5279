/*
 * Configures a ten-second step for z15, the second of this training's eight exercises, at the
 * ejer2 slot, chained between M1 and M2 with Clase6Nivel3Entreno3 as the third argument.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent3.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent3.Clase6Nivel3Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent3.DialogInfoClases6Nivel3Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent3.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent3.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 2 of Cls.Plns.Cls6.n3.Ent3 (z15, 10 s), generated from the chain data.
 */
public class P2 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_tabata, R.drawable.clases_06, R.id.ejer2, 0);
        // z11 as fifth argument is the exercise just before z15; M1 shows z11 and in turn names
        // z15 in this slot.
        exercise(R.string.z15, R.string.Desc_z15, "z15.gif", "SzlE8B9SV6U", R.string.z11, 10);
        // M1 passes P2 as its second class argument and this class passes M1 as its first, so the
        // two link to each other in both directions.
        chain(M1.class, M2.class, Clase6Nivel3Entreno3.class);
    }

    @Override
    protected void info() {
        // The created dialog is not stored; info() relies on its constructor alone.
        new DialogInfoClases6Nivel3Entreno3(this);
    }
}
