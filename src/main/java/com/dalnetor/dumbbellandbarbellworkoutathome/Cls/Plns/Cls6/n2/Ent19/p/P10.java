/*
 * Sets up the step between M9 and M10 in the Ent19 sequence, exercise z65. data() feeds ClsP its
 * resources and neighbours, and info() shows the Ent19 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.Clase6Nivel2Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.DialogInfoClases6Nivel2Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 10 of Cls.Plns.Cls6.n2.Ent19 (z65, 40 s), generated from the chain data.
 */
public class P10 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer10, 0);
        // It passes 40 seconds, five more than the 35 that the overview row gives z65. The fifth
        // argument, z64, is the exercise of the previous row, the ninth.
        exercise(R.string.z65, R.string.Desc_z65, "z65.gif", "BCW8kgr8D9c", R.string.z64, 40);
        chain(M9.class, M10.class, Clase6Nivel2Entreno19.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel2Entreno19(this);
    }
}
