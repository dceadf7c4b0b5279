/*
 * Supplies the fifth Cls22 exercise step to ClsM: z65 with its description, gif, code string and
 * 50, then links to P5, P6 and Cl22Act.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.Cl22Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.DialogInfoClases22NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 5 of Cls.Cls22 (z65, 50 s), generated from the chain data.
 */
public class M5 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_22, R.id.ejer5, 0);
        exercise(R.string.z65, R.string.Desc_z65, "z65.gif", "BCW8kgr8D9c", R.string.z66, 50);
        chain(P5.class, P6.class, Cl22Act.class);
    }

    @Override
    protected void info() {
        // The dialog is built with this activity and not kept in a field, so each info() call
        // creates a new one.
        new DialogInfoClases22NoEquip(this);
    }
}
