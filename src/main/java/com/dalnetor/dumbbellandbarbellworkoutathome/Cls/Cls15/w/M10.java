/*
 * Configures a Cls15 screen on ClsM: data() gives layout, image, view id ejer10, the z65 exercise
 * with 40 seconds and the P10/P11 chain, and info() opens the Cls15 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.Cl15Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.DialogInfoClases15NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 10 of Cls.Cls15 (z65, 40 s), generated from the chain data.
 */
public class M10 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_15, R.id.ejer10, 0);
        // z65, with its GIF and string, matches row 10 of Cl15Act, and the fifth argument z74 is
        // row 11, so this link must follow any reordering of those rows.
        exercise(R.string.z65, R.string.Desc_z65, "z65.gif", "BCW8kgr8D9c", R.string.z74, 40);
        chain(P10.class, P11.class, Cl15Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases15NoEquip(this);
    }
}
