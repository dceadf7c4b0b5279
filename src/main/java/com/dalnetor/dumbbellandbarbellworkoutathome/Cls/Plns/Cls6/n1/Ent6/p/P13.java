/*
 * Configures the ClsP screen for the second z28 row, row 13, passing 45 seconds against the row's
 * 35. Info requests open the training's dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.Clase6Nivel1Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.DialogInfoClases6Nivel1Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 13 of Cls.Plns.Cls6.n1.Ent6 (z28, 45 s), generated from the chain data.
 */
public class P13 extends ClsP {

    @Override
    protected void data() {
        // ejer13 distinguishes this occurrence of z28 from the one at row 5.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer13, 0);
        // z73 is row 12, the exercise completed just before this one.
        exercise(R.string.z28, R.string.Desc_z28, "z28.gif", "RpBphrBnkzM", R.string.z73, 45);
        // The chain runs from M12 through this screen to M13.
        chain(M12.class, M13.class, Clase6Nivel1Entreno6.class);
    }

    @Override
    protected void info() {
        // Builds the training's dialog with this screen as its Context.
        new DialogInfoClases6Nivel1Entreno6(this);
    }
}
