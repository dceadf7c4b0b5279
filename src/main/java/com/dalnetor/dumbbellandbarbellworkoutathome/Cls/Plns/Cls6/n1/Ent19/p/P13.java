/*
 * Fixed data for the P step numbered 13 of training Ent19, passed through ClsP's data and info
 * overrides.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.Clase6Nivel1Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.DialogInfoClases6Nivel1Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 13 of Cls.Plns.Cls6.n1.Ent19 (z83, 40 s), generated from the chain data.
 */
public class P13 extends ClsP {

    @Override
    protected void data() {
        // ejer13 matches both the step number and z83's row, since Ent19 has fifteen rows.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer13, 0);
        // z78, row 12, is the exercise just before z83 in row 13; the 40 is also used by P11.
        exercise(R.string.z83, R.string.Desc_z83, "z83.gif", "gRpViqO-H6M", R.string.z78, 40);
        // M12 comes before and M13 after; M12 in turn names P13 as its own next step, so the two
        // point at each other.
        chain(M12.class, M13.class, Clase6Nivel1Entreno19.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel1Entreno19(this);
    }
}
