/*
 * Gives ClsP the data for the get-ready step between M8 and M9 of training Ent15; both of those
 * screens chain to this class.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.Clase6Nivel1Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.DialogInfoClases6Nivel1Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 9 of Cls.Plns.Cls6.n1.Ent15 (z01, 45 s), generated from the chain data.
 */
public class P9 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer9, 0);
        // z78 in the fifth slot is M8's exercise, the one just finished, while M9 puts z38, the
        // next one, in that slot. The 45 here compares with 35 on M9 for the same z01.
        exercise(R.string.z01, R.string.Desc_z01, "z01.gif", "qcRAk5ydfu0", R.string.z78, 45);
        chain(M8.class, M9.class, Clase6Nivel1Entreno15.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel1Entreno15(this);
    }
}
