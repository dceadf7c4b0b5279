/*
 * Passes row 10 of C5N2E15 (z65, 35), with view id ejer10 and 0, to the inherited calls and links
 * P10 and P11 through chain.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.C5N2E15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.DialogInfoClases5Nivel2Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 10 of Cls.Plns.Cls5.n2.Ent15 (z65, 35 s), generated from the chain data.
 */
public class M10 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer10, 0);
        // z74 is row 11, the exercise P11 shows.
        exercise(R.string.z65, R.string.Desc_z65, "z65.gif", "BCW8kgr8D9c", R.string.z74, 35);
        // P11 names M10 and M11 in its chain, so each links to the other.
        chain(P10.class, P11.class, C5N2E15.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel2Entreno15(this);
    }
}
