/*
 * Sets up the z28 get-ready screen of training 22. data() hands the base class layout, image, slot
 * ejer2, the exercise and neighbours, and info() opens the training 22 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.Clase6Nivel1Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.DialogInfoClases6Nivel1Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 2 of Cls.Plns.Cls6.n1.Ent22 (z28, 40 s), generated from the chain data.
 */
public class P2 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer2, 0);
        // R.string.z63 is row 1, the row just before z28 at row 2. The time is 40 rather than the
        // 35 in the overview row.
        exercise(R.string.z28, R.string.Desc_z28, "z28.gif", "RpBphrBnkzM", R.string.z63, 40);
        // Gets M1 and M2, this screen's number minus one and its own, plus the overview class.
        chain(M1.class, M2.class, Clase6Nivel1Entreno22.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel1Entreno22(this);
    }
}
