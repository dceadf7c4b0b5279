/*
 * Supplies one screen's fixed values to the inherited ClsP code through three data() calls:
 * screen() for layout, image and view id, exercise() for the exercise entry, and chain() for the
 * neighbouring classes. info() opens the training's dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.Clase6Nivel3Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.DialogInfoClases6Nivel3Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 5 of Cls.Plns.Cls6.n3.Ent16 (z38, 40 s), generated from the chain data.
 */
public class P5 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer5, 0);
        // z01 in the fifth slot is also M3's fifth argument, where it follows M3's own z78. So z01
        // sits between z78 and this screen's z38.
        exercise(R.string.z38, R.string.Desc_z38, "z38.gif", "8XToAM3I8YE", R.string.z01, 40);
        // The first two classes are M4 and M5, one below and at this screen's own number. The
        // training class goes last.
        chain(M4.class, M5.class, Clase6Nivel3Entreno16.class);
    }

    @Override
    protected void info() {
        // The dialog gets this screen as its Context, and the new object is not kept. Only its
        // construction runs here.
        new DialogInfoClases6Nivel3Entreno16(this);
    }
}
