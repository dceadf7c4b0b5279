/*
 * Fixed data for the P step numbered 11 of training Ent19, given through overrides of ClsP's data
 * and info methods. Its values match an M screen's, but the fifth slot looks one row back rather
 * than forward.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.Clase6Nivel1Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.DialogInfoClases6Nivel1Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 11 of Cls.Plns.Cls6.n1.Ent19 (z74, 40 s), generated from the chain data.
 */
public class P11 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer11, 0);
        // z65 is row 10 of the training list, just before z74 in row 11, whereas M12 puts the row
        // after its own exercise here; this screen passes 40 where the M screens pass 35.
        exercise(R.string.z74, R.string.Desc_z74, "z74.gif", "RbeZLKiAk50", R.string.z65, 40);
        // M10 and M11 flank the step, one number below its own and equal to it.
        chain(M10.class, M11.class, Clase6Nivel1Entreno19.class);
    }

    @Override
    protected void info() {
        // It opens the same dialog as the M screens of Ent19, so one list serves the whole chain.
        new DialogInfoClases6Nivel1Entreno19(this);
    }
}
