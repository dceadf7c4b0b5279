/*
 * Gives ClsP the data for position 2 of Ent15, exercise z02, and opens the Ent15 info dialog from
 * info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.Clase6Nivel1Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.DialogInfoClases6Nivel1Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 2 of Cls.Plns.Cls6.n1.Ent15 (z02, 45 s), generated from the chain data.
 */
public class P2 extends ClsP {

    @Override
    protected void data() {
        // R.id.ejer2 matches the position, and 0 is passed last, as in the Ent15 overview.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer2, 0);
        // z02 is overview row 2 and R.string.z01 is row 1, the exercise before it. 45 is this P
        // screen's count, against 35 on the rows.
        exercise(R.string.z02, R.string.Desc_z02, "z02.gif", "sNKyT22Drak", R.string.z01, 45);
        // M1 and M2 surround position 2, and the overview class comes last.
        chain(M1.class, M2.class, Clase6Nivel1Entreno15.class);
    }

    @Override
    protected void info() {
        // Creates the Ent15 dialog; the reference is not kept.
        new DialogInfoClases6Nivel1Entreno15(this);
    }
}
